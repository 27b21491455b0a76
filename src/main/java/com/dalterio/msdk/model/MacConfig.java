/*
 * Parses the channel settings asset into a MacBean and keeps the latest result in a static field,
 * which PlatformHelper reads.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import java.util.Properties;

/**
 * Reads assets/sjoys_mac.ini. A missing file or key leaves the default (empty or 0).
 */
public class MacConfig {

    public static final String FILE = "sjoys_mac.ini";

    private static MacBean config;

    public static MacBean initConfig(Context context) {
        MacBean bean = new MacBean();
        Properties p = MAppConfig.load(context, FILE);
        if (p != null) {
            bean.set(p.getProperty("platform", ""), p.getProperty("extra1", ""), p.getProperty("extra2", ""),
                    toInt(p, "game_land"), toInt(p, "show_splash"), toInt(p, "show_exit"), toInt(p, "logger_switch"));
        }
        // Replaced on every call, even when the asset is missing, so a failed read still leaves a
        // non-null all-default config.
        config = bean;
        return bean;
    }

    /**
     * The last config read, or null before the first initConfig.
     */
    public static MacBean getConfig() {
        return config;
    }

    private static int toInt(Properties p, String key) {
        try {
            // Surrounding spaces are trimmed, so " 1 " gives 1 while "yes" gives 0.
            return Integer.parseInt(p.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
