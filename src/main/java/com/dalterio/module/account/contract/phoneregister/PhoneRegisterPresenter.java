/*
 * Declares a lifecycle pair, onViewReady and onViewClosed, around the calls that send the SMS code
 * and register.
 */
package com.dalterio.module.account.contract.phoneregister;

/**
 * Sends the SMS code and registers by phone number, code and password.
 */
public interface PhoneRegisterPresenter {
    void onViewReady();

    void sendCode(String phone);

    void register(String phone, String code, String password);

    void onViewClosed();
}
