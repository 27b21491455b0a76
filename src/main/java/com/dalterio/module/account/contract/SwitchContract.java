/*
 * The view declares no callbacks; the presenter has onShow and onHide around the page and
 * submitLogin with the chosen saved account's name and password.
 */
package com.dalterio.module.account.contract;

/**
 * The switch-account page and its presenter, which logs in the chosen saved account.
 */
public interface SwitchContract {

    interface SwitchView {
    }

    interface SwitchPresenter {
        void onShow();

        void onHide();

        void submitLogin(String userName, String password);
    }
}
