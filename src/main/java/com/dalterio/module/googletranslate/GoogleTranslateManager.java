/*
 * Sends text to the translate service and reads one field of the JSON data that comes back. All
 * three public calls go through request, which posts text, hl and tl and gives the listener the
 * string stored under the chosen key, or a failure. googleCheckSupportLanguage wraps the caller's
 * listener so that a "true" answer is turned into the target code tl.
 */
package com.dalterio.module.googletranslate;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.JsonHttpCallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Text translation and language detection through the SDK's translate service. Its data gives
 * the translated "text", the "detected" language and whether the target is "supported".
 */
public class GoogleTranslateManager {

    public static String translateUrl = "https://translate.gamesdk.example/translate";

    /**
     * Lazily created singleton. getInstance is synchronized, so concurrent first calls share one
     * instance.
     */
    private static GoogleTranslateManager instance;

    public static synchronized GoogleTranslateManager getInstance() {
        if (instance == null) {
            instance = new GoogleTranslateManager();
        }
        return instance;
    }

    /**
     * Answers text translated into tl; hl is the source language, empty to detect it.
     */
    public void googleTranslate(String text, String hl, String tl, GoogleTranslateListener listener) {
        request(text, hl, tl, "text", listener);
    }

    /**
     * Answers the language code of text.
     */
    public void googleDetectLanguage(String text, GoogleTranslateListener listener) {
        // Both hl and tl are sent empty, and only the detected field is read.
        request(text, "", "", "detected", listener);
    }

    /**
     * Answers the language code tl when the service can translate text into it, else fails.
     */
    public void googleCheckSupportLanguage(String text, final String tl, final GoogleTranslateListener listener) {
        request(text, "", tl, "supported", new GoogleTranslateListener() {
            @Override
            public void onSuccess(String supported) {
                // Any answer other than "true", such as "false" or an empty string, is reported as
                // unsupported, with tl in the message.
                if ("true".equals(supported)) {
                    listener.onSuccess(tl);
                } else {
                    listener.onFail("unsupported language: " + tl);
                }
            }

            @Override
            public void onFail(String msg) {
                listener.onFail(msg);
            }
        });
    }

    private void request(String text, String hl, String tl, final String key, final GoogleTranslateListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", text);
        params.put("hl", hl);
        params.put("tl", tl);
        HttpHelper.post(translateUrl, params, new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                try {
                    // A missing key, or data that is not JSON, throws and ends in the fixed parse
                    // message. org.json's getString coerces a boolean true to "true".
                    listener.onSuccess(new JSONObject(response.data).getString(key));
                } catch (Exception e) {
                    listener.onFail("translate data parse exception.");
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Network and server errors pass their message through unchanged.
                listener.onFail(msg);
            }
        });
    }
}
