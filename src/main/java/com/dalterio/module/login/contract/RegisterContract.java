/*
 * Page and presenter interfaces for registration. The presenter follows the page's lifecycle
 * through onCreate, onShow and onHide, and loadHelpUrl lets it point the page to help for an
 * error.
 */
package com.dalterio.module.login.contract;

/**
 * Account registration: the presenter asks the server for a free account name, which the page
 * fills in with a generated password, and registers it.
 */
public interface RegisterContract {

    interface View {
        void fillAccount(String account);

        void showError(String message);

        void loadHelpUrl(String errorMsg);
    }

    interface Presenter {
        void onShow();

        void onCreate();

        void submitRegister(String account, String password);

        void onHide();
    }
}
