/*
 * Presenter for the account-lookup page. findAccount encodes the name through
 * AccountStore.encodeNameRequest, posts it with AccountApi.findAccount, and reports either the
 * bound contacts or an error back to the page.
 */
package com.dalterio.module.h.login;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.account.ui.AccountLookupPage;
import com.dalterio.module.login.AccountStore;
import com.dalterio.module.login.data.AccountApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Find password, step 1: asks the server for the phone and e-mail bound to the account.
 */
public class AccountPresenterImpl implements com.dalterio.module.account.contract.AccountContract.AccountPresenter {

    private AccountLookupPage view;

    public AccountPresenterImpl(AccountLookupPage v) {
        this.view = v;
    }

    /**
     * start and stop hold no work, because the presenter keeps no state besides the page.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void findAccount(String account) {
        AccountApi.findAccount(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                try {
                    JSONObject data = new JSONObject(response.data);
                    // optString yields "" for a missing field, so an account with no e-mail
                    // reports an empty email instead of failing.
                    view.onAccountFound(data.optString("mobile"), data.optString("email"));
                } catch (JSONException e) {
                    // Only data that is not JSON reaches here, and the parser's message goes to
                    // the page.
                    view.onAccountError(e.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.onAccountError(errorMsg);
            }
        }, AccountStore.encodeNameRequest(view.getActivity(), account));
    }
}
