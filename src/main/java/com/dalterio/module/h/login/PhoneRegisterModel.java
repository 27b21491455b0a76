/*
 * Presenter for phone registration, driven by the page in two steps. sendCode asks for an SMS code
 * with purpose "reg". register then posts phone, code, password and a derived type, and passes the
 * reply to UserManager.handleLoginResponse under mobileRegUrl. UserManager's callback decides
 * between the page's submit success and failure. Request errors go to onFailure.
 */
package com.dalterio.module.h.login;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.account.contract.phoneregister.PhoneRegisterPresenter;
import com.dalterio.module.account.ui.PhoneRegisterPage;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.login.data.AccountApi;

/**
 * The phone-registration presenter: sends the SMS code, registers, and finishes the registration
 * as a login through UserManager.
 */
public class PhoneRegisterModel implements PhoneRegisterPresenter {

    private PhoneRegisterPage view;

    public PhoneRegisterModel(PhoneRegisterPage v) {
        this.view = v;
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onViewClosed() {

    }

    @Override
    public void sendCode(String phone) {
        AccountApi.sendSmsCode(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // The server's msg is shown as the confirmation text.
                view.onCodeSent(response.msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.onFailure(errorMsg);
            }
        }, phone, "reg");
    }

    @Override
    public void register(String phone, String code, final String password) {
        // Maps the stored account type to the request type: "0" gives "1", and any other value
        // gives "2".
        String accType = DeviceIdPrefs.getAccountType(view.getActivity()).equals("0") ? "1" : "2";
        AccountApi.registerByPhone(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // The password the user typed and the hosting dialog's loginFlow flag go along
                // with the reply data, so UserManager receives all three together.
                UserManager.getInstance().handleLoginResponse(view.getActivity(), UrlConfig.mobileRegUrl,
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
                view.onFailure(errorMsg);
                // A 500 error also makes the page load its help URL with that message, in addition
                // to the failure message.
                if (errorCode == 500) {
                    view.loadHelpUrl(errorMsg);
                }
            }
        }, phone, code, password, accType);
    }
}
