/*
 * Nests the single-method listener that callers of the web dialogs implement.
 */
package com.dalterio.module.common;

/**
 * Answer of the SDK's web dialogs.
 */
public class DialogActions {

    public interface Listener {
        /**
         * The dialog has closed.
         */
        void onAction();
    }
}
