/*
 * Splits the code step into sending a code, by SMS or by e-mail, and checking it, with start and
 * stop around the page. The view has a separate callback for each kind of sent code.
 * onVerifySuccess hands back the contact type that the reset step's resetPassword then takes.
 */
package com.dalterio.module.account.contract;

/**
 * Find password, code step: sends a code to the bound phone or e-mail and checks it.
 */
public interface VerifyContract {

    interface VerifyView {
        void onCodeSent(String message);

        void onEmailCodeSent(String message);

        void onVerifySuccess(String contactType, String message);

        void onVerifyError(String errorMessage);
    }

    interface VerifyPresenter {
        void start();

        void stop();

        void sendEmailCode(String email);

        void sendSmsCode(String phone);

        void verifyCode(String account, String contact, String code, String contactType);
    }
}
