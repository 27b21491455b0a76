/*
 * Steps of binding or changing a phone or an e-mail: verify the old contact with a code to get a
 * token, send a code to the new contact, then bind or rebind with both.
 */
package com.dalterio.module.floatwindow.contract.bind;

public interface BindPresenter {
    void attach();

    void detach();

    /** Sends a code to the account already bound, to prove it is the owner's. */
    void sendVerifyCode(String account, String accountType);

    void checkVerifyCode(String account, String code, String accountType);

    void sendBindCode(String newAccount, String bindType);

    void sendRebindCode(String newAccount, String bindType);

    void bind(String newAccount, String code, String token, String bindType);

    void rebind(String newAccount, String code, String token, String bindType);
}
