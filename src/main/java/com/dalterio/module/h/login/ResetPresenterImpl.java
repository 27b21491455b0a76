/*
 * Presenter for the new-password page. resetPassword posts the contact, its type and the new
 * password through AccountApi.resetPassword, then reports the server's msg or error text back to
 * the page.
 */
package com.dalterio.module.h.login;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.account.contract.ResetContract;
import com.dalterio.module.account.ui.NewPasswordPage;
import com.dalterio.module.login.data.AccountApi;

/**
 * Find password, last step: sets the new password for the contact that passed the code check.
 */
public class ResetPresenterImpl implements ResetContract.ResetPresenter {

    private NewPasswordPage view;

    public ResetPresenterImpl(NewPasswordPage v) {
        this.view = v;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * contactType becomes the request parameter name for contactValue; for example, "email" sends
     * email=contactValue.
     */
    @Override
    public void resetPassword(String contactValue, String newPassword, String contactType) {
        AccountApi.resetPassword(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // Success carries no data, so only the server message is shown.
                view.onPasswordReset(response.msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.onResetError(errorMsg);
            }
        }, contactValue, newPassword, contactType);
    }
}
