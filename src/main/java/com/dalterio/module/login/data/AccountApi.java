/*
 * Builds the parameter map for each login-related request and posts it through one private post.
 * post first adds the shared common parameters, then sends with HttpHelper. Each call takes a
 * fresh map, since post adds to it. Where a type argument is taken, it follows the first-login
 * rule of the class comment. requestChannelBind only forwards to the account login, and
 * requestChannelLogin to the visitor registration, so they reach the same URLs with the same
 * parameters.
 */
package com.dalterio.module.login.data;

import android.content.Context;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;

import java.util.HashMap;

/**
 * The login requests of the own platform. type is "1" on a device's first login and "2" after;
 * the reply goes to the callback as the usual code/msg/data envelope.
 */
public class AccountApi {

    /** Account and password login; data is the encoded {"vname","pwd"} request. */
    public static void postAccountRequest(Context context, JsonHttpCallback callback, String data, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("type", type);
        post(context, UrlConfig.loginUrl, params, callback);
    }

    public static void requestChannelBind(Context context, JsonHttpCallback callback, String data, String type) {
        postAccountRequest(context, callback, data, type);
    }

    /** Registers a new visitor account and logs it in. */
    public static void registerVisitor(Context context, JsonHttpCallback callback, String type) {
        // Only the login type is added to the common parameters.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        post(context, UrlConfig.visitorRegUrl, params, callback);
    }

    public static void requestChannelLogin(Context context, JsonHttpCallback callback, String type) {
        registerVisitor(context, callback, type);
    }

    /** QQ ("7") or WeChat ("4") login: account is the union id, userInfo the profile JSON. */
    public static void loginByThirdParty(Context context, JsonHttpCallback callback, String type, String account, String userInfo, String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("account", account);
        params.put("user_info", userInfo);
        params.put("source", source);
        post(context, UrlConfig.thirdLoginUrl, params, callback);
    }

    /** Whether the third-party account has no password yet: data {is_empty, pwd}. */
    public static void fetchEmptyPasswordStatus(Context context, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Reads the current session's token when called. Before any login, AccountCache.token is
        // null.
        params.put("access_token", AccountCache.token);
        post(context, UrlConfig.thirdCheckEmptyUrl, params, callback);
    }

    /** Sends an SMS code to phone; purpose is "reg" for a registration, "find_pwd" for a reset. */
    public static void sendSmsCode(Context context, JsonHttpCallback callback, String phone, String purpose) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // The purpose string travels under the type key.
        params.put("type", purpose);
        post(context, UrlConfig.mobileVcodeUrl, params, callback);
    }

    public static void sendEmailCode(Context context, JsonHttpCallback callback, String email, String purpose) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // Takes the same purpose values as sendSmsCode, for example "find_pwd" for a password
        // reset.
        params.put("type", purpose);
        post(context, UrlConfig.emailVcodeUrl, params, callback);
    }

    /** Checks the code sent to contact; contactType ("mobile" or "email") names its parameter. */
    public static void checkCode(Context context, JsonHttpCallback callback, String account, String contact, String code, String contactType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uname", account);
        // contactType is used as the key, so "mobile" sends mobile=contact and "email" sends
        // email=contact.
        params.put(contactType, contact);
        params.put("vcode", code);
        post(context, UrlConfig.checkVcodeUrl, params, callback);
    }

    /** Registers by phone and SMS code; the reply is a login reply. */
    public static void registerByPhone(Context context, JsonHttpCallback callback, String phone, String code, String password, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("vcode", code);
        params.put("pwd", password);
        // PhoneRegisterModel derives this type from the stored account type.
        params.put("type", type);
        post(context, UrlConfig.mobileRegUrl, params, callback);
    }

    /** A free account name for registration: data {uname}. */
    public static void fetchAccountName(Context context, JsonHttpCallback callback) {
        // Only the common parameters are sent.
        post(context, UrlConfig.getAccountUrl, new HashMap<String, String>(), callback);
    }

    /** Registers an account; data is the encoded {"vname","pwd"} request. The reply is a login reply. */
    public static void registerAccount(Context context, JsonHttpCallback callback, String data, String type) {
        // The same data and type pair as postAccountRequest, posted to the registration URL
        // instead.
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("type", type);
        post(context, UrlConfig.accountRegUrl, params, callback);
    }

    /** The phone and e-mail bound to an account; data is the encoded {"vname"} request. */
    public static void findAccount(Context context, JsonHttpCallback callback, String data) {
        HashMap<String, String> params = new HashMap<>();
        // No type parameter is sent here, unlike the login and registration calls.
        params.put("data", data);
        post(context, UrlConfig.findPwdUrl, params, callback);
    }

    /** Sets a new password for the account whose contact (of contactType) passed the code check. */
    public static void resetPassword(Context context, JsonHttpCallback callback, String contact, String password, String contactType) {
        HashMap<String, String> params = new HashMap<>();
        // As in checkCode, the contact goes under the key named by contactType. No account name is
        // sent here, unlike checkCode's uname.
        params.put(contactType, contact);
        params.put("new_pwd", password);
        post(context, UrlConfig.changePwdUrl, params, callback);
    }

    private static void post(Context context, String url, HashMap<String, String> params, JsonHttpCallback callback) {
        // Adds the common parameters into the caller's map before sending, so they travel with
        // every request of this class.
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(url, params, callback);
    }
}
