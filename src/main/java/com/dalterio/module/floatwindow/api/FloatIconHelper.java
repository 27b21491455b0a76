/*
 * Keeps the float ball icon URL in a static field; setFloatIcon simply overwrites it, null
 * included.
 */
package com.dalterio.module.floatwindow.api;

/**
 * The float ball icon URL that the login reply names (float_icon).
 */
public class FloatIconHelper {
    public static String floatIcon;

    public static void setFloatIcon(String url) {
        floatIcon = url;
    }
}
