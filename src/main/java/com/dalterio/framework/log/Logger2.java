/*
 * Writes debug-level Android log lines. debug and print are aliases of log, and String.valueOf
 * turns a null message into "null".
 */
package com.dalterio.framework.log;

import android.util.Log;

/**
 * Tag and message logging to the Android log.
 */
public class Logger2 {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }
}
