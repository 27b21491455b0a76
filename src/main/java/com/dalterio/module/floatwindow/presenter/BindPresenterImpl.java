/*
 * Drives the bind and rebind wizard for a phone or an e-mail by turning each view request into one
 * UserApi call, whose answer comes back through a Reply. Each Reply checks the view field when the
 * answer arrives, so answers are dropped both before attach and after detach. Code sending picks
 * the e-mail or the SMS call by type and tags the code with its purpose: verify, bind or change.
 */
package com.dalterio.module.floatwindow.presenter;

import android.content.Context;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.floatwindow.api.UserApi;
import com.dalterio.module.floatwindow.contract.bind.BindPresenter;
import com.dalterio.module.floatwindow.contract.bind.BindView;
import com.dalterio.module.login.data.AccountCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codes, code checks, bind and rebind of a phone or an e-mail. Answers reach the view only while
 * it is attached.
 */
public class BindPresenterImpl implements BindPresenter {
    private final Context context;
    /**
     * The view given at construction. attach copies it into view and detach clears view, so target
     * is kept and attach can be called again.
     */
    private final BindView target;
    /**
     * Null until attach and after detach; every Reply reads it when its answer arrives.
     */
    private BindView view;

    public BindPresenterImpl(Context context, BindView view) {
        this.context = context;
        this.target = view;
    }

    @Override
    public void attach() {
        view = target;
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void sendVerifyCode(String account, String accountType) {
        sendCode(account, accountType, "verify", new Reply() {
            @Override
            void onReply(BindView view, ApiResponse response) {
                view.onVerifyCodeSent(response.msg);
            }
        });
    }

    @Override
    public void checkVerifyCode(String account, String code, String accountType) {
        UserApi.checkCode(context, account, code, new Reply() {
            @Override
            void onReply(BindView view, ApiResponse response) throws JSONException {
                // data must be a JSON object holding a string token; {"token":"ab12"} passes
                // "ab12" on. Data of any other shape throws and ends in onFailure with the
                // parse-error code.
                view.onVerifyPassed(new JSONObject(response.data).getString("token"), response.msg);
            }
        });
    }

    @Override
    public void sendBindCode(String newAccount, String bindType) {
        sendCode(newAccount, bindType, "bind", new Reply() {
            @Override
            void onReply(BindView view, ApiResponse response) {
                view.onCodeSent(response.msg);
            }
        });
    }

    @Override
    public void sendRebindCode(String newAccount, String bindType) {
        // The purpose "change" marks a code for a new contact that replaces the bound one, where
        // sendBindCode sends "bind".
        sendCode(newAccount, bindType, "change", new Reply() {
            @Override
            void onReply(BindView view, ApiResponse response) {
                view.onCodeResent(response.msg);
            }
        });
    }

    @Override
    public void bind(String newAccount, String code, String token, String bindType) {
        UserApi.bindAccount(context, bindType, false, newAccount, code, token, new Reply() {
            @Override
            void onReply(BindView view, ApiResponse response) {
                view.onBindSucceeded(response.msg);
            }
        });
    }

    @Override
    public void rebind(String newAccount, String code, String token, String bindType) {
        // Same request as bind but with change true, so UserApi picks the change URL; success is
        // reported as onBindCompleted instead of onBindSucceeded.
        UserApi.bindAccount(context, bindType, true, newAccount, code, token, new Reply() {
            @Override
            void onReply(BindView view, ApiResponse response) {
                view.onBindCompleted(response.msg);
            }
        });
    }

    private void sendCode(String account, String type, String purpose, Reply reply) {
        if ("email".equals(type)) {
            UserApi.sendEmailCode(context, reply, account, purpose);
        } else {
            // Any type other than "email", null included, goes out as SMS, with the logged-in user
            // name as uname.
            UserApi.sendSmsCode(context, reply, account, purpose, AccountCache.userName);
        }
    }

    /**
     * An inner, non-static class, so each reply reads the presenter's view field as it is when the
     * answer arrives, not as it was when the request was sent.
     */
    private abstract class Reply extends JsonHttpCallback {
        abstract void onReply(BindView view, ApiResponse response) throws JSONException;

        @Override
        public void onDataReceived(ApiResponse response) {
            // While detached, the answer is discarded without a word.
            if (view == null) return;
            try {
                onReply(view, response);
            } catch (JSONException e) {
                // Only onReply's JSON parsing can land here. The view gets a fixed parse-error
                // text and the callback's PARSE_ERROR_CODE as a string.
                view.onFailure(String.valueOf(PARSE_ERROR_CODE), "数据解析异常！");
            }
        }

        @Override
        public void onError(int errno, String errmsg) {
            if (view != null) {
                // The numeric errno reaches the view as text; 1002 becomes "1002".
                view.onFailure(String.valueOf(errno), errmsg);
            }
        }
    }
}
