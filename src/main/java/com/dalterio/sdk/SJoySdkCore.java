/*
 * Keeps one float ball for the current activity and builds each platform call around it. init
 * checks that the init data parses as JSON and replaces the ball. login and switch wrap the game's
 * callback so a sign-in also loads the ball's user info, and pay creates an order on the server
 * before opening the pay center. The ball exists only between init and onDestroy; outside that
 * window every ball call and lifecycle forward does nothing.
 */
package com.dalterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.module.exit.ExitManager;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.pay.WebPayHelper;
import com.dalterio.sdk.model.PayInfo;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The own platform: login, switch and logout go to UserManager, exit to ExitManager, pay to the
 * pay center page. It owns the float ball.
 */
public class SJoySdkCore {

    private static SJoySdkCore instance;
    /**
     * The activity from the last init, on which the float ball is built.
     */
    private Activity activity;
    private FloatWindowManager floatWindowManager;

    public static synchronized SJoySdkCore getInstance() {
        if (instance == null) {
            instance = new SJoySdkCore();
        }
        return instance;
    }

    /**
     * Needs the init data the server sent; the float ball is made for this activity.
     */
    public void init(Context context, String initInfo, RSResultCallback callback) {
        // Cast before anything else, so a non-Activity context throws before the data is checked.
        activity = (Activity) context;
        try {
            // Only proves the text parses as a JSON object, and nothing is read from it; null or
            // "abc" ends in the failure below.
            new JSONObject(initInfo);
        } catch (Exception e) {
            callback.onFail("init data exception.");
            return;
        }
        // A repeated init destroys the old ball first, so one ball exists at a time.
        if (floatWindowManager != null) {
            floatWindowManager.destroy();
        }
        floatWindowManager = new FloatWindowManager(activity);
        callback.onSuccess(new Bundle());
    }

    public void setLogoutCallback(RSResultCallback callback) {
        // Stored on UserManager, so it stays until replaced rather than serving one call.
        UserManager.getInstance().setResultCallback(callback);
    }

    public void login(Context context, RSActionCallback callback) {
        UserManager.getInstance().login((Activity) context, withFloatBall(callback));
    }

    public void switchUser(Context context, RSActionCallback callback) {
        // Hides the ball and its panel before UserManager starts the switch.
        logout();
        UserManager.getInstance().switchAccount((Activity) context, withFloatBall(callback));
    }

    /**
     * The account is signed in: the float ball loads the user's info and shows.
     */
    private RSActionCallback withFloatBall(final RSActionCallback callback) {
        return new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Null before init or after onDestroy; the game still gets its success.
                if (floatWindowManager != null) {
                    floatWindowManager.loadUserInfo(false);
                }
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailed(String msg) {
                // Failure and cancel pass straight through without touching the ball.
                callback.onFailed(msg);
            }

            @Override
            public void onCancel(String msg) {
                callback.onCancel(msg);
            }
        };
    }

    /**
     * Asks the server for an order, then opens the pay center page with its trade data.
     */
    public void pay(final Context context, PayInfo payInfo, final RSActionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Each PayInfo value goes in as returned, nulls included.
        params.put("money", payInfo.getMoney());
        params.put("order_no", payInfo.getOrderNo());
        params.put("order_name", payInfo.getOrderName());
        params.put("order_ext", payInfo.getOrderExt());
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        params.put("role_level", payInfo.getRoleLevel());
        params.put("server_id", payInfo.getServerId());
        params.put("server_name", payInfo.getServerName());
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(UrlConfig.createOrderUrl, params, new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                String tradeData = "";
                try {
                    // A missing trade_data gives empty through optString, and a parse error is
                    // caught, so both reach the same failure below.
                    tradeData = new JSONObject(response.data).optString("trade_data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(tradeData)) {
                    callback.onFailed("data parse exception.");
                } else {
                    // The context must be an Activity here, and the callback goes on to
                    // WebPayHelper.
                    WebPayHelper.pay((Activity) context, UrlConfig.payCenterUrl, tradeData, callback);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Only the message reaches the game; the code is dropped.
                callback.onFailed(msg);
            }
        });
    }

    public void exitGame(Context context, RSActionCallback callback) {
        // A fresh ExitManager per call, so no exit state carries over.
        new ExitManager(context).showExitDialog(callback);
    }

    /**
     * The SDK side of a logout: the float ball and its panel go away.
     */
    public void logout() {
        if (floatWindowManager != null) {
            floatWindowManager.hide();
        }
        // Static, so it runs even when no ball exists.
        FloatWindowManager.dismissDialog();
    }

    public void showMobileBind() {
        if (floatWindowManager != null) {
            // the bind page opens inside the panel, so the panel opens first
            floatWindowManager.showPanelDirect();
            floatWindowManager.openSafeBind();
        }
    }

    public void showUserCenter() {
        if (floatWindowManager != null) {
            floatWindowManager.showPanelDirect();
        }
    }

    public String getOnlineServiceAddress() {
        return UrlConfig.wsUrl;
    }

    public void onResume() {
        if (floatWindowManager != null) {
            floatWindowManager.onResume();
        }
    }

    public void onPause() {
        if (floatWindowManager != null) {
            floatWindowManager.onPause();
        }
    }

    public void onDestroy() {
        if (floatWindowManager != null) {
            floatWindowManager.destroy();
            // Cleared so later calls skip the ball until init builds a new one.
            floatWindowManager = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (floatWindowManager != null) {
            floatWindowManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (floatWindowManager != null) {
            // newConfig is not passed on; the ball is only told that something changed.
            floatWindowManager.onConfigurationChanged();
        }
    }
}
