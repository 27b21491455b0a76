/*
 * Runs HTTP calls for the whole process through one shared object. get and post form-encode the
 * map, request does the blocking work on a pooled thread, and deliver hands the outcome to the
 * main looper so callbacks run on the UI thread. getInstance works without a prior init, and the
 * pool and handler live as long as the singleton.
 */
package com.dalterio.open.main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET and form POST over HttpURLConnection on a background thread; the result is delivered on
 * the main looper. A 2xx reply is a success with its body; any other status fails with that
 * status and body, and a connection error fails with -1.
 */
public class OpenHttpUtils {

    /**
     * Milliseconds, applied to connect and to read separately, so each phase gives up after 15
     * seconds.
     */
    private static final int TIMEOUT = 15000;
    private static OpenHttpUtils instance;

    /**
     * Starts threads as needed and reuses idle ones, so concurrent requests do not wait for each
     * other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;

    public static synchronized OpenHttpUtils getInstance() {
        if (instance == null) {
            instance = new OpenHttpUtils();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void get(final String url, HashMap<String, String> params, OpenCallBack callBack) {
        String query = encode(params);
        // An empty map leaves the URL as is; otherwise & joins an existing query and ? starts one,
        // so "a?x=1" with y=2 gives "a?x=1&y=2".
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        request("GET", full, null, callBack);
    }

    public void post(final String url, HashMap<String, String> params, OpenCallBack callBack) {
        // encode never returns null, so even an empty map sends a body, of zero bytes.
        request("POST", url, encode(params), callBack);
    }

    private void request(final String method, final String url, final String body, final OpenCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    final int code = conn.getResponseCode();
                    // From 400 up the body is on the error stream, which may be null; read turns
                    // null into an empty string.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    final String text = read(in);
                    // A 1xx or an unfollowed 3xx is below 400 but outside 2xx, so it fails with
                    // its own status.
                    if (code >= 200 && code < 300) {
                        deliver(callBack, 0, text);
                    } else {
                        deliver(callBack, code, text);
                    }
                } catch (Exception e) {
                    // A bad URL, a timeout or an I/O failure all fail with -1 and the exception's
                    // text.
                    deliver(callBack, -1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** errCode 0 means success. */
    private void deliver(final OpenCallBack callBack, final int errCode, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 0 cannot clash with an HTTP status or with -1, so it alone means success.
                if (errCode == 0) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFail(errCode, data);
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String encode(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Pairs are joined with &, keys and values are URL-encoded as UTF-8 and a null value
            // is sent empty. Their order follows the HashMap and is not fixed, and {a: "x y"}
            // gives a=x+y.
            sb.append(sb.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    public interface OpenCallBack {
        void onSuccess(String data);

        void onFail(int errCode, String data);
    }
}
