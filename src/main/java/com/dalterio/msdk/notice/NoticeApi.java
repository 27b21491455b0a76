/*
 * Posts nothing but the common parameters to a fixed notice address and passes the raw reply to
 * the caller's callback.
 */
package com.dalterio.msdk.notice;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.UrlBuilder;

import java.util.HashMap;

public class NoticeApi {

    /**
     * Public and not final, so another class can point requests elsewhere before fetchNotice runs.
     */
    public static String noticeUrl = "https://sy.gamesdk.example/sdk/v1/Notice/index";

    /**
     * Asks for the own platform's notice, shown once before init.
     */
    public static void fetchNotice(Context context, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(noticeUrl, params, callback);
    }
}
