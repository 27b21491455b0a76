/*
 * Drives the account-registration page: on creation it asks the server for a free account name and
 * fills it in, and on submit it encodes the account and password, posts the registration, and
 * passes the server's answer to UserManager as if it were a login answer. Every result goes back
 * to the one RegisterAccountView given at construction, which also supplies the activity for each
 * request. onCreate and submitRegister are independent, so a submit may run before the name lookup
 * has answered.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.account.ui.RegisterAccountView;
import com.dalterio.module.login.AccountStore;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.login.contract.RegisterContract;
import com.dalterio.module.login.data.AccountApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account-registration presenter: fetches a free account name for the page, registers, and
 * finishes the registration as a login through UserManager.
 */
public class RegisterAccountPresenter implements RegisterContract.Presenter {

    private RegisterAccountView view;

    public RegisterAccountPresenter(RegisterAccountView v) {
        this.view = v;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onCreate() {
        // Asks for a name the server will accept; the reply's data is a JSON object whose "uname"
        // fills the account field.
        AccountApi.fetchAccountName(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // A reply without "uname" or with data that is not JSON is only printed, so the
                // field stays as it was and no error is shown.
                try {
                    view.fillAccount(new JSONObject(response.data).getString("uname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.showError(errorMsg);
            }
        });
    }

    @Override
    public void submitRegister(String account, final String password) {
        // Maps the stored account type to the value the register call wants: "0" sends "1", any
        // other stored value sends "2".
        String accType = DeviceIdPrefs.getAccountType(view.getActivity()).equals("0") ? "1" : "2";
        String postData;
        try {
            // The request body is built before any network call; if encoding fails the user sees a
            // fixed message and nothing is sent.
            postData = AccountStore.encodeLoginRequest(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showError("make request error.");
            return;
        }

        AccountApi.registerAccount(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // A successful registration is finished as a login, with the register URL, the raw
                // reply, the plain password and the dialog's login flow, so the view only hears
                // the outcome of that login step.
                UserManager.getInstance().handleLoginResponse(view.getActivity(), UrlConfig.accountRegUrl,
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
                view.onSubmitFailed(errorMsg);
                // A 500 error shows the failure and also opens the help page, with the error
                // message as the argument.
                if (errorCode == 500) {
                    view.loadHelpUrl(errorMsg);
                }
            }
        }, postData, accType);
    }
}
