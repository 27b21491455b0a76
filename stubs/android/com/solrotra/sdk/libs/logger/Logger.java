// Stand-in for the logger library under com.solrotra.sdk.libs.logger: hands on to android.util.Log.
package com.solrotra.sdk.libs.logger;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Logger {

    private static final List<AndroidLogAdapter> adapters = new ArrayList<>();

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        adapters.add(adapter);
    }

    /** Logged only once an adapter has been added. */
    public static void i(String message, Object... args) {
        String text = args.length == 0 ? message : String.format(message, args);
        for (AndroidLogAdapter adapter : adapters) {
            adapter.log(Log.INFO, text);
        }
    }
}
