/*
 * Posts tracking data to fixed collect URLs in UrlConfig. Each public method fills a parameter map
 * and passes it to send, which picks a context, adds the stored oaid and the common parameters,
 * and posts. Most reports use a callback that ignores the reply; only the help lookup returns its
 * answer. init must run first for calls made with a null context.
 */
package com.dalterio.module.track;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.constants.PrefKeys;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;

import java.util.HashMap;

/**
 * Sends events, errors and role actions to the collect URLs in UrlConfig. Reports are fire and
 * forget: their replies are ignored.
 */
public class EventTracker {

    /**
     * Fallback context for calls made with null; null until init runs.
     */
    private static Context appContext;

    /**
     * Shared no-op callback that drops both success and failure of the fire-and-forget reports.
     */
    private static final RSHttpCallback IGNORE = new RSHttpCallback() {
        @Override
        public void onSuccess(String data) {
        }

        @Override
        public void onFail(int errCode, String msg) {
        }
    };

    /** Keeps the application context for reports made without one. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Stored in preferences, so every later report, even after a restart, carries this oaid.
     */
    public static void setOaid(Context context, String oaid) {
        context.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PrefKeys.DEVICE_OAID, oaid).apply();
    }

    public static void trackEvent(Context context, String event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", event);
        send(context, UrlConfig.nodeLogCollectUrl, params, IGNORE);
    }

    /**
     * track, logEvent, onEvent and trackClick all send the same event report as trackEvent.
     */
    public static void track(Context context, String event) {
        trackEvent(context, event);
    }

    public static void logEvent(Context context, String event) {
        trackEvent(context, event);
    }

    public static void onEvent(Context context, String event) {
        trackEvent(context, event);
    }

    public static void trackClick(Context context, String event) {
        trackEvent(context, event);
    }

    public static void trackError(Context context, String event, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("message", message);
        send(context, UrlConfig.errorReportUrl, params, IGNORE);
    }

    /** Reports a reply of the given API URL that could not be used. */
    public static void reportError(Context context, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        send(context, UrlConfig.responseReportUrl, params, IGNORE);
    }

    public static void onRequestError(Context context, String url) {
        reportError(context, url);
    }

    /** type is create, enter, up_level or update; the role map goes along. */
    public static void reportRoleEvent(Context context, String type, HashMap<String, String> role) {
        // Copies the role map, so the caller's map does not get type, oaid or the common
        // parameters; a null role sends only type.
        HashMap<String, String> params = role == null ? new HashMap<String, String>() : new HashMap<>(role);
        params.put("type", type);
        send(context, UrlConfig.roleActionCollectUrl, params, IGNORE);
    }

    /** sensor is "x|y|z". */
    public static void trackSensorInfo(Context context, String sensor) {
        HashMap<String, String> params = new HashMap<>();
        params.put("xyz", sensor);
        send(context, UrlConfig.xyzCollectUrl, params, IGNORE);
    }

    /** Logs the run and answers the id of its help page in data.id. */
    public static void requestHelpConfig(Context context, JsonHttpCallback callback) {
        // Sends no fields of its own, only oaid and the common parameters that send adds.
        send(context, UrlConfig.runLogCollectUrl, new HashMap<String, String>(), callback);
    }

    public static void fetchHelpId(Context context, JsonHttpCallback callback) {
        requestHelpConfig(context, callback);
    }

    public static void requestHelpInfo(Context context, JsonHttpCallback callback) {
        requestHelpConfig(context, callback);
    }

    private static void send(Context context, String url, HashMap<String, String> params, RSHttpCallback callback) {
        Context ctx = context != null ? context : appContext;
        // With no context and no init the report is dropped silently, and the callback is never
        // called, including a caller's help callback.
        if (ctx == null) {
            return;
        }
        // "" when setOaid was never called.
        params.put("oaid", ctx.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE)
                .getString(PrefKeys.DEVICE_OAID, ""));
        // Common parameters go into the same map, so they override any caller field with the same
        // name.
        UrlBuilder.appendCommonParams(ctx, params);
        HttpHelper.post(url, params, callback);
    }
}
