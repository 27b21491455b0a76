/*
 * Posts the channel flow's requests: each builds a parameter map, adds the common parameters
 * through UrlBuilder and posts to a UrlConfig address, and the raw reply goes to the caller's
 * RSHttpCallback.
 */
package com.dalterio.msdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.UrlBuilder;

import java.util.HashMap;

/**
 * The channel flow's server calls: the channel pay order and a role's create time.
 */
public class MsdkRequest {

    /**
     * The game's pay fields (a copy, so the caller's map keeps only its own keys), the extra pay
     * data when there is any, and the common signed parameters.
     */
    public static void requestPayOrder(Context context, HashMap<String, String> payInfos, String payDataExtra, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>(payInfos);
        // Skipped when null or empty, so the server sees no extra key rather than an empty one.
        if (!TextUtils.isEmpty(payDataExtra)) {
            params.put("extra", payDataExtra);
        }
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(UrlConfig.channelCreateOrderUrl, params, callback);
    }

    public static void requestRoleCreateTime(Context context, String serverId, String roleName, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Nulls become empty strings, so the map never holds a null value.
        params.put("server_id", serverId == null ? "" : serverId);
        params.put("role_name", roleName == null ? "" : roleName);
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(UrlConfig.roleCreateTimeUrl, params, callback);
    }
}
