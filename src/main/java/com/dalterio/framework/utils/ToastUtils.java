/*
 * Offers short and long toast helpers that both route into one private show method. That method
 * drops a null context or empty text, then makes the toast on the main thread whichever thread
 * called.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts on the main looper, whatever thread asks. Empty texts are not shown.
 */
public class ToastUtils {

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) return;
        // Comparing the current looper with the main looper tells whether the caller is already on
        // the UI thread; if so, the toast shows at once without a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
            return;
        }
        // From any other thread a fresh main-looper handler posts the work, because a toast must
        // be made on a thread with a looper; the context and text stay referenced until the post
        // runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
