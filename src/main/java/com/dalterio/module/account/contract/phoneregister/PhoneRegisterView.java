/*
 * Three callbacks: a tip after the code is sent, a failure text, and loadHelpUrl carrying an error
 * message.
 */
package com.dalterio.module.account.contract.phoneregister;

/**
 * What the phone-registration presenter tells its page.
 */
public interface PhoneRegisterView {
    void onCodeSent(String tips);

    void onFailure(String error);

    void loadHelpUrl(String errorMsg);
}
