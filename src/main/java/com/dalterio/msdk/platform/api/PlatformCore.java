/*
 * Forms the base every channel platform extends. It inherits the adapter's routing and reads
 * mConfig, mCallBack and mContext from it, so these hold whatever the adapter stored. A channel
 * checks its login through loginToServer, which posts to the server and hands the reply to
 * LoginResultHandler. It then reports the outcome to the game through the two handleLoginAndSwitch
 * methods.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.log.Logger2;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.adapter.PlatformMsdkAdapter;
import com.dalterio.msdk.handler.LoginResultHandler;
import com.dalterio.msdk.model.MacBean;

import java.util.HashMap;

/**
 * A channel platform. The adapter's calls land on the m* hooks, which a channel overrides; the
 * defaults do nothing, support nothing, and answer certification calls with a failure.
 */
public abstract class PlatformCore extends PlatformMsdkAdapter {

    /**
     * Tag under which sendLog writes through Logger2.
     */
    private static final String TAG = "PlatformCore";

    /**
     * Replaces the inherited config field that getPlatformConfig returns.
     */
    public void setPlatformConfig(MacBean config) {
        mConfig = config;
    }

    public MacBean getPlatformConfig() {
        return mConfig;
    }

    public SJoyMsdkCallback getPlatformCallBack() {
        return mCallBack;
    }

    public void sendLog(String msg) {
        Logger2.log(TAG, msg);
    }

    /**
     * Checks the channel's uid and token with the channel-login URL.
     */
    public void loginToServer(HashMap<String, String> loginData, final RSCLoginCallback callback) {
        // A copy, so the common parameters are not added to the caller's map.
        HashMap<String, String> params = new HashMap<>(loginData);
        // Takes the inherited context rather than a parameter.
        UrlBuilder.appendCommonParams(mContext, params);
        HttpHelper.post(UrlConfig.channelLoginUrl, params, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                // Parsing the reply and answering the callback are left to LoginResultHandler.
                LoginResultHandler.handleLoginResponse(mContext, content, callback);
            }

            @Override
            public void onFail(int code, String msg) {
                // Only the message reaches the callback; the HTTP code is dropped.
                callback.onFail(msg);
            }
        });
    }

    /**
     * One entry for both flows: isSwitch picks whether the game hears a switch result or a login
     * result.
     */
    public void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        if (isSwitch) {
            mCallBack.onUserSwitchSuccess(bundle);
        } else {
            mCallBack.onLoginSuccess(bundle);
        }
    }

    /**
     * The failure counterpart, with the same isSwitch choice.
     */
    public void handleLoginAndSwitchCallbackFail(boolean isSwitch, String msg) {
        if (isSwitch) {
            mCallBack.onUserSwitchFail(msg);
        } else {
            mCallBack.onLoginFail(msg);
        }
    }

    /**
     * Its own body: the adapter's version hands permission results back to the platform.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void mInit(Context context) {
    }

    public void mUserLogin(Context context) {
    }

    public void mUserSwitch(Context context) {
    }

    public void mUserPay(Context context, HashMap<String, String> payInfos) {
    }

    public void mLogout() {
    }

    public void mExitGame(Context context) {
    }

    public void mRoleCreate(HashMap<String, String> infos) {
    }

    public void mRoleEnterGame(HashMap<String, String> infos) {
    }

    public void mRoleUpgrade(HashMap<String, String> infos) {
    }

    public void mRoleUpdate(HashMap<String, String> infos) {
    }

    public void mSubmitExtendsInfo(String type, HashMap<String, String> infos) {
    }

    public void mCallExtendsAPI(Bundle bundle) {
    }

    /**
     * Lifecycle hooks that mirror the game's lifecycle calls, without a Context argument.
     */
    public void mOnStart() {
    }

    public void mOnRestart() {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnStop() {
    }

    public void mOnDestroy() {
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void mOnNewIntent(Intent intent) {
    }

    public void mOnConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Each capability check returns false here, so by default certification reads as unsupported;
     * a channel overrides the check together with its matching show or get method.
     */
    public boolean mIsSupportCertification() {
        return false;
    }

    public boolean mIsSupportCertificationPage() {
        return false;
    }

    public boolean mIsSupportCertificationInfo() {
        return false;
    }

    /**
     * Answers on the calling thread before returning and ignores forced; what forced means is left
     * to a channel override.
     */
    public void mShowCertificationPage(RSResultCallback callback, boolean forced) {
        callback.onFail("not supported");
    }

    public void mGetCertificationInfo(RSResultCallback callback) {
        callback.onFail("not supported");
    }

    public void mShowPlatformCertificationPage(RSResultCallback callback) {
        callback.onFail("not supported");
    }

    public void mGetPlatformCertificationInfo(RSResultCallback callback) {
        callback.onFail("not supported");
    }
}
