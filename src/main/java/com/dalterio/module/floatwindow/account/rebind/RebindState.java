/*
 * Static fields written by one page and read by a later one; they keep their values until
 * overwritten.
 */
package com.dalterio.module.floatwindow.account.rebind;

/**
 * Hand-over to the rebind pages: the password-check token and where the rebind started.
 */
public class RebindState {
    public static String token;
    public static String source;
}
