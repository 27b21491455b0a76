/*
 * Connects the reset view and presenter: resetPassword takes the contact value and type from the
 * code step together with the new password, and the view gets a success message or an error text.
 */
package com.dalterio.module.account.contract;

/**
 * Find password, last step: sets the new password.
 */
public interface ResetContract {

    interface ResetView {
        void onPasswordReset(String message);

        void onResetError(String errorMessage);
    }

    interface ResetPresenter {
        void start();

        void stop();

        void resetPassword(String contactValue, String newPassword, String contactType);
    }
}
