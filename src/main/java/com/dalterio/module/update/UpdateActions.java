/*
 * Holds the callback that the update dialog uses to let its caller continue.
 */
package com.dalterio.module.update;

/**
 * Answer of the update dialog.
 */
public class UpdateActions {

    public interface Listener {
        /**
         * The update step is over and the caller may go on: an optional update was taken or put
         * off. A forced update never ends this way.
         */
        void onUpdate();
    }
}
