/*
 * Immutable value: the single margin is fixed in the constructor and never changes.
 */
package notch.device;

/**
 * The layout state handed to the activity once the window is attached.
 */
public class ResourceState {
    // Space left free above the game, in pixels (the display cut-out height, or 0).
    public final int topMargin;

    public ResourceState(int topMargin) {
        this.topMargin = topMargin;
    }
}
