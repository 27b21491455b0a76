package com.dalterio.framework.config;

/**
 * Runtime switches of the SDK.
 */
public class SdkSettings {

    /** "1" shows the float ball. */
    public static String floatWindowSwitch = "1";
}
