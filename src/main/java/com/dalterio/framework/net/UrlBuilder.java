/*
 * Turns parameter maps into URL query strings and signs them. buildUrl adds the common parameters
 * through appendCommonParams: app id, device id, platform and time in Unix seconds.
 * appendCommonParams computes the signature last, over every parameter present at that moment.
 * build() then URL-encodes the keys and values into the query. The signature uses the app key from
 * DeviceIdPrefs, so that key must be saved before these URLs are built.
 */
package com.dalterio.framework.net;

import android.content.Context;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.constants.PrefKeys;
import com.dalterio.framework.device.DeviceIdManager;
import com.dalterio.open.common.EncryptUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query strings, the common request parameters and request signing.
 */
public class UrlBuilder {

    /** url with the params as a URL-encoded query string. */
    public static String build(String url, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // HashMap order is unspecified, so the parameter order in the query can vary. The
            // signature does not depend on that order because sign sorts the keys.
            sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        // With no params the url is returned unchanged, with no trailing "?".
        if (sb.length() == 0) {
            return url;
        }
        // Joins with "&" if the url already has a query, e.g. "/h?x=1" with {a=b} gives
        // "/h?x=1&a=b".
        return url + (url.contains("?") ? "&" : "?") + sb;
    }

    /** A help page: baseUrl with the help id and the common parameters. */
    public static String buildUrl(Context context, String baseUrl, String id) {
        HashMap<String, String> params = new HashMap<>();
        // A null id is sent as an empty value, so the id key is always present in the URL and in
        // the signature.
        params.put("id", id == null ? "" : id);
        appendCommonParams(context, params);
        return build(baseUrl, params);
    }

    public static String build(Context context, String baseUrl, String id) {
        return buildUrl(context, baseUrl, id);
    }

    /** A web page with the common parameters. */
    public static String buildUrl(Context context, String url) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonParams(context, params);
        return build(url, params);
    }

    /** Adds app id, device id, platform and time, then signs everything with the app key. */
    public static void appendCommonParams(Context context, HashMap<String, String> params) {
        params.put("app_id", DeviceIdPrefs.getGameId(context));
        params.put("dev", DeviceIdManager.getInstance().getDeviceId(context));
        params.put("platform", PrefKeys.PLATFORM);
        // Milliseconds are divided down to whole seconds, e.g. 1700000000123 becomes "1700000000".
        params.put("tm", String.valueOf(System.currentTimeMillis() / 1000));
        // Removes any earlier sign so it is not fed into the new signature. Parameters added after
        // this call are not covered by the signature.
        params.remove("sign");
        params.put("sign", sign(params, DeviceIdPrefs.getSignKey(context)));
    }

    /** MD5 (lower-case hex) of k=v pairs sorted by key and joined with &, then &key=<key>. */
    public static String sign(HashMap<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys in String order, e.g. {tm=5, app_id=7} with key K hashes
        // "app_id=7&tm=5&key=K".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            // A null value is left out, as it is left out of the JSON that carries it.
            if (e.getValue() != null) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        // Lower-casing makes the hex digest the same whatever case EncryptUtils returns.
        return EncryptUtils.encryptMD5ToString(sb.toString()).toLowerCase();
    }

    private static String encode(String s) {
        // URLEncoder applies form encoding, so spaces become "+"; a null value becomes an empty
        // string.
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
