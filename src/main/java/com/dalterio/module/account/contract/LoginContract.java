/*
 * Defines the login presenter, driven by onShow and onHide around the page's visibility and by one
 * submit call per login route. The view has a single callback, loadHelpId, which receives an error
 * message.
 */
package com.dalterio.module.account.contract;

/**
 * The login page and its presenter. submitAccountLogin is the account and password login,
 * submitLogin the QQ/WeChat one.
 */
public interface LoginContract {

    interface LoginView {
        void loadHelpId(String errorMsg);
    }

    interface LoginPresenter {
        void onShow();

        void onHide();

        void submitLogin(String account, String password, String sourceInfo);

        void submitAccountLogin(String account, String password);

        void submitOneClick();
    }
}
