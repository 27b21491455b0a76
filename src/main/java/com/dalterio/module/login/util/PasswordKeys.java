/*
 * Builds the key used to encrypt saved passwords from the app's package name alone.
 */
package com.dalterio.module.login.util;

import android.content.Context;

/**
 * The key that saved passwords are encrypted with on this device.
 */
public class PasswordKeys {

    public static String getKey(Context ctx) {
        // For package a.b the key is "a.b.pwd".
        return ctx.getPackageName() + ".pwd";
    }
}
