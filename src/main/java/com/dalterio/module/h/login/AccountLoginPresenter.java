/*
 * Drives the three login paths of LoginPage: third-party login (submitLogin), account and password
 * login (submitAccountLogin), and one-click login (submitOneClick). One-click login uses the
 * stored account when there is one and otherwise registers a visitor. Each path maps
 * DeviceIdPrefs' account type to accType, sends one AccountApi request, and gives the response
 * data to UserManager.handleLoginResponse together with the login dialog's loginFlow. That
 * callback then reports onSubmitSuccess or onSubmitFailed to the view. On a network error each
 * path calls UserManager.onLoginFail and view.onSubmitFailed, and for error code 500 it also asks
 * the view to load a help id. onShow and onHide do nothing.
 */
package com.dalterio.module.h.login;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.account.contract.LoginContract;
import com.dalterio.module.login.data.AccountApi;
import com.dalterio.module.login.AccountStore;
import com.dalterio.module.account.ui.LoginPage;
import com.dalterio.module.track.EventTracker;

import org.json.JSONException;

public class AccountLoginPresenter implements LoginContract.LoginPresenter {

    /**
     * Supplies the activity and, through pageManager's dialog, the loginFlow that every request
     * and callback uses.
     */
    private LoginPage view;

    public AccountLoginPresenter(LoginPage v) {
        this.view = v;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void submitLogin(String account, String password, String sourceInfo) {
        // Maps the stored account type: "0" becomes "1", and any other value, such as "3", becomes
        // "2". The same mapping is repeated in each login path.
        String accType = DeviceIdPrefs.getAccountType(view.getActivity()).equals("0") ? "1" : "2";

        AccountApi.loginByThirdParty(view.getActivity(), new JsonHttpCallback() {

            @Override
            public void onDataReceived(ApiResponse response) {
                // Only a 200 response goes on to UserManager; this callback sends nothing to the
                // view for other codes.
                if (response.code == 200) {
                    // Third-party login passes an empty password and thirdLoginUrl, whereas
                    // account login passes the typed password and loginUrl.
                    UserManager.getInstance().handleLoginResponse(view.getActivity(), UrlConfig.thirdLoginUrl,
                            response.data, "", view.pageManager.getDialog().loginFlow, new UserManager.LoginCallback() {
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
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                UserManager.getInstance().onLoginFail(view.getActivity(), errorMsg, view.pageManager.getDialog().loginFlow);
                view.onSubmitFailed(errorMsg);
                // Only error code 500 triggers the help id lookup; every error is still reported
                // as a failure first.
                if (errorCode == 500) {
                    view.loadHelpId(errorMsg);
                }
            }
        }, accType, account, password, sourceInfo);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void submitAccountLogin(final String account, final String password) {
        String accType = DeviceIdPrefs.getAccountType(view.getActivity()).equals("0") ? "1" : "2";
        String postData = null;
        try {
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
                if (response.code == 200) {
                    // The password typed by the user goes to UserManager together with the
                    // response data.
                    UserManager.getInstance().handleLoginResponse(view.getActivity(), UrlConfig.loginUrl,
                            response.data, password, view.pageManager.getDialog().loginFlow, new UserManager.LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    view.onSubmitSuccess();
                                    // The tracking event is sent only after the view has handled
                                    // success.
                                    EventTracker.track(view.getActivity(), "login_button_submit_done");
                                }

                                @Override
                                public void onFailed(String error) {
                                    view.onSubmitFailed(error);
                                }
                            });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                UserManager.getInstance().onLoginFail(view.getActivity(), errorMsg, view.pageManager.getDialog().loginFlow);
                view.onSubmitFailed(errorMsg);
                if (errorCode == 500) {
                    view.loadHelpId(errorMsg);
                }
            }
        }, postData, accType);
    }

    @Override
    public void submitOneClick() {
        final String accType = DeviceIdPrefs.getAccountType(view.getActivity()).equals("0") ? "1" : "2";

        // The stored account decides the path: if one exists, the stored credentials are encoded
        // and posted like an account login; if none exists (null), a visitor account is
        // registered.
        final AccountInfo info = AccountStore.loadAccount(view.getActivity());
        if (null != info) {
            // fast login
            String fastRequest = null;

            try {
                fastRequest = AccountStore.encodeLoginRequest(view.getActivity(), info.getAccount(), info.getPassword());
            } catch (JSONException e) {
                e.printStackTrace();

                UserManager.getInstance().onLoginFail(view.getActivity(), "make request error.", view.pageManager.getDialog().loginFlow);
                view.onSubmitFailed("make request error.");
                return;
            }

            AccountApi.postAccountRequest(view.getActivity(), new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    // Unlike the two password paths, this one checks no response code: any
                    // received data goes to UserManager.
                    UserManager.getInstance().handleLoginResponse(view.getActivity(), UrlConfig.loginUrl,
                            response.data, info.getPassword(), view.pageManager.getDialog().loginFlow, new UserManager.LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    view.onSubmitSuccess();
                                    EventTracker.track(view.getActivity(), "login_button_oneclick_done");
                                }

                                @Override
                                public void onFailed(String error) {
                                    view.onSubmitFailed(error);
                                }
                            });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    UserManager.getInstance().onLoginFail(view.getActivity(), errorMsg, view.pageManager.getDialog().loginFlow);
                    view.onSubmitFailed(errorMsg);
                    if (errorCode == 500) {
                        view.loadHelpId(errorMsg);
                    }
                }
            }, fastRequest, accType);
        } else {
            // register first
            AccountApi.registerVisitor(view.getActivity(), new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    // Tracked as soon as any response arrives, before UserManager has judged the
                    // result.
                    EventTracker.track(view.getActivity(), "login_button_oneclick_reg_done");

                    // Visitor registration passes a null password and visitorRegUrl, because there
                    // are no credentials yet.
                    UserManager.getInstance().handleLoginResponse(view.getActivity(), UrlConfig.visitorRegUrl,
                            response.data, null, view.pageManager.getDialog().loginFlow,
                            new UserManager.LoginCallback() {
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
                    UserManager.getInstance().onLoginFail(view.getActivity(), errorMsg, view.pageManager.getDialog().loginFlow);
                    view.onSubmitFailed(errorMsg);
                    if (errorCode == 500) {
                        view.loadHelpId(errorMsg);
                    }
                }
            }, accType);
        }
    }
}
