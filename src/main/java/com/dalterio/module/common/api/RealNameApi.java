/*
 * Builds the form maps for the real-name requests and posts them. Both public methods end in the
 * shared post, which adds access_token from AccountCache and the common params before HttpHelper
 * sends the request; replies go to the caller's callback untouched.
 */
package com.dalterio.module.common.api;

import android.content.Context;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.module.login.data.AccountCache;

import java.util.HashMap;

/**
 * Real-name (ID) requests of the verify dialog. Each carries the session token and the common
 * params; the server answers with the code/msg/data envelope.
 */
public class RealNameApi {

    /** Checks name, ID and phone before an SMS code is sent for them. */
    public static void checkIdentity(Context context, String userId, String name, String idCard, String phone, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("real_name", name);
        params.put("id_card", idCard);
        params.put("mobile", phone);
        post(context, UrlConfig.deviceCheckUrl, params, callback);
    }

    /** Submits the real-name form; phone and authCode are null unless the verify type needs them. */
    public static void submit(Context context, String userId, String name, String idCode, String certType,
                              String phone, String authCode, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("real_name", name);
        params.put("id_card", idCode);
        params.put("cert_type", certType);
        // A null phone or code leaves its key out entirely, whereas an empty string would still be
        // sent.
        if (phone != null) {
            params.put("mobile", phone);
        }
        if (authCode != null) {
            params.put("vcode", authCode);
        }
        post(context, UrlConfig.bindIdUrl, params, callback);
    }

    private static void post(Context context, String url, HashMap<String, String> params, JsonHttpCallback callback) {
        // Added after the form fields, so a form key with the same name would be replaced.
        params.put("access_token", AccountCache.token);
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(url, params, callback);
    }
}
