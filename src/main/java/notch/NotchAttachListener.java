/*
 * Waits for the view to be attached, because the window's root insets are not available before
 * then. It then measures the top margin through NotchManager and hands it to the listener as a
 * ResourceState.
 */
package notch;

import android.app.Activity;
import android.view.View;

import notch.device.ResourceState;
import notch.device.ResourceStateListener;

/**
 * Reports the top margin once the window is attached, when the cut-out can be measured.
 */
public class NotchAttachListener implements View.OnAttachStateChangeListener {
    private final NotchManager manager;
    private final Activity activity;
    private final ResourceStateListener listener;

    public NotchAttachListener(NotchManager manager, Activity activity, ResourceStateListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Runs on each attach; detaching reports nothing.
        listener.onResourceStateChanged(new ResourceState(manager.getTopMargin(activity.getWindow())));
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
