/*
 * Wraps each account request of the float panel in one static method. Each method fills a fresh
 * parameter map and hands it to post, which adds access_token from AccountCache and the common
 * params before HttpHelper sends it. The callback gets the reply with no handling here, so parsing
 * data is left to the caller.
 */
package com.dalterio.module.floatwindow.api;

import android.content.Context;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.module.login.data.AccountCache;

import org.json.JSONException;

import java.util.HashMap;

/**
 * The logged-in user's own HTTP calls. Every request carries the session token and the common
 * params; the reply goes to the callback as the usual code/msg/data envelope.
 */
public class UserApi {

    /** Checks the password token that the empty-password check handed out. */
    public static void checkPassword(Context context, String pwd, JsonHttpCallback callback) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("pwd", pwd);
        post(context, UrlConfig.checkPwdUrl, params, callback);
    }

    /** Sends an SMS code to phone; type names what the code is for. */
    public static void sendSmsCode(Context context, JsonHttpCallback callback, String phone, String type, String account) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", type);
        // uname goes with the phone code; BindPresenterImpl passes AccountCache.userName here.
        params.put("uname", account);
        post(context, UrlConfig.mobileVcodeUrl, params, callback);
    }

    /** Sends an e-mail code to email; type names what the code is for. */
    public static void sendEmailCode(Context context, JsonHttpCallback callback, String email, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("type", type);
        post(context, UrlConfig.emailVcodeUrl, params, callback);
    }

    /** Checks a code sent to a phone or an e-mail; data holds the token for the next step. */
    public static void checkCode(Context context, String account, String code, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("vcode", code);
        post(context, UrlConfig.checkVcodeUrl, params, callback);
    }

    /** Binds a phone or an e-mail (bindType); change replaces the one bound. */
    public static void bindAccount(Context context, String bindType, boolean change, String newAccount,
                                   String code, String token, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The new phone or e-mail always goes in bind_val; only the chosen URL tells the two kinds
        // apart.
        params.put("bind_val", newAccount);
        params.put("vcode", code);
        params.put("token", token);
        // Anything other than "email", null included, picks a mobile URL. For example, bindType
        // "phone" with change true gives changeMobileUrl.
        String url = "email".equals(bindType) ? (change ? UrlConfig.changeEmailUrl : UrlConfig.bindEmailUrl)
                : (change ? UrlConfig.changeMobileUrl : UrlConfig.bindMobileUrl);
        post(context, url, params, callback);
    }

    /** The user's real-name info; data holds the age. */
    public static void queryRealNameInfo(Context context, JsonHttpCallback callback) {
        // The form is empty, so only access_token and the common params are sent.
        post(context, UrlConfig.idConfirmUrl, new HashMap<String, String>(), callback);
    }

    /** Bound phone, e-mail and ID: data holds mobile, email and id for each one bound. */
    public static void getBindInfo(Context context, JsonHttpCallback callback) throws JSONException {
        // Declares JSONException, which is why SafePresenterImpl wraps this call in a try.
        post(context, UrlConfig.bindInfoUrl, new HashMap<String, String>(), callback);
    }

    /** Profile: data holds sex, birthday, country, province and city. */
    public static void getUserProfile(Context context, JsonHttpCallback callback) {
        post(context, UrlConfig.extraInfoUrl, new HashMap<String, String>(), callback);
    }

    public static void fetchBlank(Context context, JsonHttpCallback callback) {
        // A GET with an empty map: unlike every other call here, it carries no token and no common
        // params.
        HttpHelper.get(UrlConfig.blankUrl, new HashMap<String, String>(), callback);
    }

    private static void post(Context context, String url, HashMap<String, String> params, JsonHttpCallback callback) {
        // Mutates the map it is given, so a reused map would carry the previous request's keys
        // along.
        params.put("access_token", AccountCache.token);
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(url, params, callback);
    }
}
