/*
 * Handles logins from the switch-account page. Only submitLogin does any work; onShow and onHide
 * are empty. It maps the stored account type to accType, encodes the account and password into a
 * request body and posts it through AccountApi. Any received response goes to
 * UserManager.handleLoginResponse with loginUrl, the typed password and the dialog's loginFlow,
 * and that callback reports success or failure to SwitchAccountPage.
 */
package com.dalterio.module.h.login;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.login.AccountStore;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.account.contract.SwitchContract;
import com.dalterio.module.login.data.AccountApi;
import com.dalterio.module.account.ui.SwitchAccountPage;

import org.json.JSONException;

public class AccountRegisterPresenter implements SwitchContract.SwitchPresenter {

    private SwitchAccountPage view;

    public AccountRegisterPresenter(SwitchAccountPage v) {
        this.view = v;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void submitLogin(String account, final String password) {
        // Stored account type "0" maps to "1"; any other value maps to "2".
        String accType = DeviceIdPrefs.getAccountType(view.getActivity()).equals("0") ? "1" : "2";

        String postData = null;
        try {
            // If encoding fails, the view gets "make request error." and no request is sent.
            postData = AccountStore.encodeLoginRequest(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();

            UserManager.getInstance().onLoginFail(view.getActivity(), "make request error.", view.pageManager.getDialog().loginFlow);
            view.onSubmitFailed("make request error.");
            return;
        }

        AccountApi.postAccountRequest(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // No response code is checked here, so every received response is handed to
                // UserManager.
                UserManager.getInstance().handleLoginResponse(view.getActivity(), UrlConfig.loginUrl,
                        response.data, password, view.pageManager.getDialog().loginFlow, new UserManager.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                view.onSubmitSuccess();
                            }

                            @Override
                            public void onFailed(String error) {
                                view.onSubmitFailed(error);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors are reported to UserManager and the view only; unlike the login page
                // presenter, this one never asks for a help id.
                UserManager.getInstance().onLoginFail(view.getActivity(), errorMsg, view.pageManager.getDialog().loginFlow);
                view.onSubmitFailed(errorMsg);
            }
        }, postData, accType);
    }
}
