/*
 * Sets two static flags from the app settings asset; both stay false when the asset cannot be
 * read.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import java.util.Properties;

/**
 * QQ and WeChat sign-in show on the login page when sjoys_app.ini gives their app ids.
 */
public class MUmengConfig {

    public static boolean isShowQQ;
    public static boolean isShowWX;

    /**
     * Must run before the flags are read; until then both hold Java's default of false.
     */
    public static void initPlatformUmengConfig(Context context) {
        Properties p = MAppConfig.load(context, MAppConfig.FILE);
        isShowQQ = p != null && !p.getProperty("umeng_qq_appid", "").isEmpty();
        isShowWX = p != null && !p.getProperty("umeng_wx_appid", "").isEmpty();
    }
}
