/*
 * Wraps OpenHttpUtils for POST and GET requests. Each method checks the url and params, logs the
 * request when debugging is on, and adapts the library callback to RSHttpCallback. A single static
 * flag, set through setDebug, turns logging on or off for every later call.
 */
package com.dalterio.framework.net;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.log.Logger2;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;

public class HttpHelper {

    private static final String EMPTY_PARAMS_MESSAGE = "请求参数不能为空";
    private static boolean debugEnabled = false;

    public static void post(final String url, HashMap<String, String> params, final RSHttpCallback callback) {
        // Only a null map is rejected, so an empty map still sends a request. The callback must be
        // non-null, because every path calls it.
        if (!TextUtils.isEmpty(url) && params != null) {
            log(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + params.toString());
            OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack() {
                @Override
                public void onSuccess(String data) {
                    log("<<<<<<<<<<[POST]{Success}: > " + url + "\n" + data);
                    callback.onSuccess(data);
                }

                @Override
                public void onFail(int errCode, String data) {
                    log("<<<<<<<<<<[POST]{Fail}: > " + url + "\n" + data);
                    // The error code passes through unchanged and the text gets a prefix; a
                    // failure body "timeout" reaches the caller as "网络请求失败:timeout".
                    callback.onFail(errCode, "网络请求失败:" + data);
                }
            });
        } else {
            // Invalid input never reaches the network: the callback fails at once, on the caller's
            // thread, with code 0 and the fixed message.
            callback.onFail(0, EMPTY_PARAMS_MESSAGE);
        }
    }

    public static void get(final String url, HashMap<String, String> params, final RSHttpCallback callback) {
        if (!TextUtils.isEmpty(url) && params != null) {
            // The request log shows the full URL built with its parameters, while the response
            // logs below show only the bare url.
            log(">>>>>>>>>>[GET]{Request}: > " + UrlBuilder.build(url, params));
            OpenHttpUtils.getInstance().get(url, params, new OpenHttpUtils.OpenCallBack() {
                @Override
                public void onSuccess(String data) {
                    log("<<<<<<<<<<[GET]{Success}: > " + url + "\n" + data);
                    callback.onSuccess(data);
                }

                @Override
                public void onFail(int errCode, String data) {
                    log("<<<<<<<<<<[GET]{Fail}: > " + url + "\n" + data);
                    callback.onFail(errCode, "网络请求失败:" + data);
                }
            });
        } else {
            callback.onFail(0, EMPTY_PARAMS_MESSAGE);
        }
    }

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    private static void log(String message) {
        if (debugEnabled) {
            Logger2.log("Http", message);
        }
    }
}
