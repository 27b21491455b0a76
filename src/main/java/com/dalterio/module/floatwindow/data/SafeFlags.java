/*
 * Process-wide static flags that are false until written. FloatBall.refresh reads securityComplete
 * to pick its icon, and nothing here keeps that flag in step with the three bound flags.
 */
package com.dalterio.module.floatwindow.data;

/**
 * Account-safety state shared by the float ball, its panel and the safety pages.
 */
public class SafeFlags {
    // bind info as the server last reported it
    public static boolean phoneBound, emailBound, idCardBound;
    // phone, e-mail and real name all bound
    public static boolean securityComplete;
    public static boolean profileComplete;
    // safety entries the user has already opened
    public static boolean phoneChecked, emailChecked, verifyChecked;
}
