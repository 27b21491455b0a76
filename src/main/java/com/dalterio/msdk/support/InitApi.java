/*
 * Posts nothing but the common parameters to the init address and hands the raw reply to the
 * caller unparsed.
 */
package com.dalterio.msdk.support;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.UrlBuilder;

import java.util.HashMap;

public class InitApi {

    /**
     * Asks the server for the init data: update, init page, device flag, web pages and API URLs.
     */
    public static void fetchInit(Context context, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The map starts empty, so the request carries only what appendCommonParams adds.
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(UrlConfig.initUrl, params, callback);
    }
}
