/*
 * Loads the app settings asset as Java properties and checks the two required keys. It then copies
 * them into DeviceIdPrefs and returns them as an AppBean; load is shared with the other config
 * readers in this package.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.msdk.model.bean.AppBean;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads assets/sjoys_app.ini and stores its ids and key where the requests read them.
 */
public class MAppConfig {

    public static final String FILE = "sjoys_app.ini";

    /**
     * Null when the file is missing or has no app_id or app_key.
     */
    public static AppBean initConfig(Context context) {
        Properties p = load(context, FILE);
        // The empty default makes a missing key and an empty value fail the same way.
        if (p == null || p.getProperty("app_id", "").isEmpty() || p.getProperty("app_key", "").isEmpty()) {
            return null;
        }
        AppBean bean = new AppBean(p.getProperty("app_id"), p.getProperty("app_key"),
                p.getProperty("cch_id", ""), "1".equals(p.getProperty("debug")));
        // Stored only after both checks pass, so a bad file leaves earlier stored values
        // untouched.
        DeviceIdPrefs.setAppId(context, bean.getApp_id());
        DeviceIdPrefs.setAppKey(context, bean.getApp_key());
        return bean;
    }

    /**
     * An asset as properties, or null when it cannot be read.
     */
    static Properties load(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Properties p = new Properties();
            p.load(in);
            return p;
        } catch (Exception e) {
            return null;
        }
    }
}
