/*
 * Fetches an image over HttpURLConnection on a shared pool of three threads, decodes it with
 * BitmapFactory and posts the outcome to the main thread. load() fails at once for an empty url;
 * otherwise it runs the download off the UI thread. Every path, success or failure, ends in
 * deliver(), the only place that touches the callback or the ImageView. The executor and the main
 * Handler are static, so all ImageLoader instances share them.
 */
package com.dalterio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an http(s) image on a background thread and hands the bitmap to the callback on the
 * main looper; without a callback the bitmap goes straight into the ImageView.
 */
public class ImageLoader {

    /**
     * At most three downloads run at a time; further requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so deliver() can reach views and callbacks from worker threads.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Used for both connecting and reading, so a stalled server fails after about ten seconds in
     * either phase.
     */
    private static final int TIMEOUT_MS = 10000;

    private ImageLoader() {
    }

    /**
     * The context is not used; each call returns a fresh instance that holds no state.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public void load(final String url, final ImageView target, final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url still goes through deliver(), so its failure reaches the
            // callback on the main thread, posted rather than called synchronously.
            deliver(target, null, url, "empty url", callback);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // getResponseCode sends the request; any status other than 200, e.g. 404, is
                    // reported as "http code 404" with no bitmap.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        error = "http code " + code;
                    } else {
                        try (InputStream in = connection.getInputStream()) {
                            // decodeStream returns null for bytes it cannot decode; the next line
                            // reports that case as "not an image".
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        if (bitmap == null) error = "not an image";
                    }
                } catch (Exception e) {
                    // Bad URLs, timeouts and I/O errors all end here with the exception's text as
                    // the error; bitmap stays null.
                    error = e.toString();
                } finally {
                    // Runs on every path, so the connection is released even after an exception.
                    if (connection != null) connection.disconnect();
                }
                deliver(target, bitmap, url, error, callback);
            }
        });
    }

    private static void deliver(final ImageView target, final Bitmap bitmap, final String url,
                                final String error, final ImageLoadCallback callback) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // A null bitmap always means failure; without a callback the failure is dropped
                // and the view is left as it was.
                if (bitmap == null) {
                    if (callback != null) callback.onLoadFailed(target, url, error);
                } else if (callback != null) {
                    callback.onLoadSuccess(target, bitmap, url);
                } else if (target != null) {
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }
}
