/*
 * Sends one GET request to the configured token URL, carrying the cached account token plus the
 * common parameters, and hands the response to the caller's JSON callback.
 */
package com.dalterio.module.report.certification;

import android.content.Context;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.module.login.data.AccountCache;

import java.util.HashMap;

public class CertificationRequest {
    /**
     * Static and stateless, so callers need no instance; the context is used only to add the
     * common parameters.
     */
    public static void sendRequest(Context context, JsonHttpCallback callback){
        HashMap<String,String> postParams = new HashMap();
        postParams.put("access_token", AccountCache.token);
        UrlBuilder.appendCommonParams(context,postParams);
        HttpHelper.get(UrlConfig.wsTokenUrl,postParams,callback);
    }
}
