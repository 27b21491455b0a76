/*
 * A single callback that receives a ResourceState; NotchAttachListener calls it on each attach.
 */
package notch.device;

public interface ResourceStateListener {
    void onResourceStateChanged(ResourceState resourceState);
}
