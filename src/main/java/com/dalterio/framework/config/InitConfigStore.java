/*
 * Saves the init reply's JSON text under PrefKeys.DATA_INIT through the package-private saver in
 * DeviceIdPrefs.
 */
package com.dalterio.framework.config;

import android.content.Context;

/**
 * Keeps the last init reply's data; DeviceIdPrefs.getInitInfo reads it back.
 */
public class InitConfigStore {

    public static void save(String json, Context context) {
        DeviceIdPrefs.saveInitInfo(context, json);
    }
}
