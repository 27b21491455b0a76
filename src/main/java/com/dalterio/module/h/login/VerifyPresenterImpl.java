/*
 * Presenter for the code-check page of password recovery. sendEmailCode or sendSmsCode asks the
 * server to deliver a code with purpose "find_pwd". verifyCode then posts the account, contact and
 * code to AccountApi.checkCode. Every failure goes to the page's onVerifyError, and a passed check
 * reports the contact type the server names.
 */
package com.dalterio.module.h.login;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.account.contract.VerifyContract;
import com.dalterio.module.account.ui.VerifyCodePage;
import com.dalterio.module.login.data.AccountApi;

import org.json.JSONObject;

/**
 * Find password, code step: sends the code to the bound phone or e-mail and checks it.
 */
public class VerifyPresenterImpl implements VerifyContract.VerifyPresenter {

    private VerifyCodePage view;

    public VerifyPresenterImpl(VerifyCodePage v) {
        this.view = v;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void sendEmailCode(String email) {
        AccountApi.sendEmailCode(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                view.onEmailCodeSent(response.msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.onVerifyError(errorMsg);
            }
        }, email, "find_pwd");
    }

    @Override
    public void sendSmsCode(String phone) {
        AccountApi.sendSmsCode(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                view.onCodeSent(response.msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.onVerifyError(errorMsg);
            }
        }, phone, "find_pwd");
    }

    @Override
    public void verifyCode(String account, String contact, final String code, final String contactType) {
        // contactType selects the parameter name for contact, as AccountApi.checkCode does.
        AccountApi.checkCode(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // Starts as the requested type, so a reply without a type field, or with data that
                // is not JSON, still yields it. For example, a request for "mobile" with data
                // {"type":"email"} gives "email".
                String type = contactType;
                try {
                    type = new JSONObject(response.data).optString("type", contactType);
                } catch (Exception e) {
                    // A parse failure is only logged. The check itself succeeded and is still
                    // reported.
                    e.printStackTrace();
                }
                view.onVerifySuccess(type, response.msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.onVerifyError(errorMsg);
            }
        }, account, contact, code, contactType);
    }
}
