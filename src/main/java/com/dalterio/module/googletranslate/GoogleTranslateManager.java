package com.dalterio.module.googletranslate;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.net.HttpHelper;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Text translation and language detection through Google's translate endpoint.
 */
public class GoogleTranslateManager {

    public static String translateUrl = "https://translate.googleapis.com/translate_a/single";

    private static GoogleTranslateManager instance;

    public static synchronized GoogleTranslateManager getInstance() {
        if (instance == null) {
            instance = new GoogleTranslateManager();
        }
        return instance;
    }

    /**
     * Translates text into tl; hl is the interface language.
     */
    public void googleTranslate(String text, String hl, String tl, final GoogleTranslateListener listener) {
        request(text, hl, tl, listener, new Reader() {
            @Override
            public String read(JSONArray root) throws Exception {
                StringBuilder builder = new StringBuilder();
                JSONArray sentences = root.getJSONArray(0);
                for (int i = 0; i < sentences.length(); i++) {
                    builder.append(sentences.getJSONArray(i).getString(0));
                }
                return builder.toString();
            }
        });
    }

    /**
     * Answers the language code of text.
     */
    public void googleDetectLanguage(String text, GoogleTranslateListener listener) {
        request(text, "en", "en", listener, new Reader() {
            @Override
            public String read(JSONArray root) throws Exception {
                return root.getString(2);
            }
        });
    }

    /**
     * Answers the language code of text when it is one of the comma-separated codes in languages,
     * else fails with it.
     */
    public void googleCheckSupportLanguage(String text, final String languages, final GoogleTranslateListener listener) {
        googleDetectLanguage(text, new GoogleTranslateListener() {
            @Override
            public void onSuccess(String lang) {
                if (languages != null && Arrays.asList(languages.split(",")).contains(lang)) {
                    listener.onSuccess(lang);
                } else {
                    listener.onFail("unsupported language: " + lang);
                }
            }

            @Override
            public void onFail(String msg) {
                listener.onFail(msg);
            }
        });
    }

    private void request(String text, String hl, String tl, final GoogleTranslateListener listener, final Reader reader) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client", "gtx");
        params.put("sl", "auto");
        params.put("hl", hl);
        params.put("tl", tl);
        params.put("dt", "t");
        params.put("q", text);
        HttpHelper.get2(translateUrl, params, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    listener.onSuccess(reader.read(new JSONArray(content)));
                } catch (Exception e) {
                    listener.onFail("translate parse exception.");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onFail(msg);
            }
        });
    }

    private interface Reader {
        String read(JSONArray root) throws Exception;
    }
}
