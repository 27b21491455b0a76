/*
 * Nests the two listener shapes the tip and confirm dialogs answer with: confirm only, or cancel
 * and confirm.
 */
package com.dalterio.module.common;

/**
 * Answers of the SDK's tip and confirm dialogs.
 */
public class CommonCallbacks {

    public interface ActionCallback {
        void onConfirm();
    }

    public interface CancelableCallback {
        void onCancel();

        void onConfirm();
    }
}
