/*
 * Pairs the account lookup view with its presenter: start and stop bracket the page, findAccount
 * runs the lookup, and the view hears back with the bound phone and e-mail or an error message.
 */
package com.dalterio.module.account.contract;

/**
 * Find password, step 1: the account lookup page and its presenter.
 */
public interface AccountContract {

    interface AccountView {
        void onAccountFound(String phone, String email);

        void onAccountError(String msg);
    }

    interface AccountPresenter {
        void start();

        void stop();

        void findAccount(String account);
    }
}
