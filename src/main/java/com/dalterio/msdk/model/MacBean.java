/*
 * Holds the channel platform settings as read-only values for outside callers. Only code in its
 * own package can fill them, and set replaces all seven at once.
 */
package com.dalterio.msdk.model;

/**
 * The channel platform's settings from assets/sjoys_mac.ini.
 */
public class MacBean {

    private String platform = "";
    private String extra1 = "";
    private String extra2 = "";
    /**
     * The int fields stay 0 until set, and MacConfig also gives 0 for a missing or non-numeric
     * value, so 0 cannot tell a missing value from a given one.
     */
    private int gameLand;
    private int showSplash;
    private int showExit;
    private int loggerSwitch;

    public String getPlatform() {
        return platform;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public int getGameLand() {
        return gameLand;
    }

    public int getShowSplash() {
        return showSplash;
    }

    public int getShowExit() {
        return showExit;
    }

    public int getLoggerSwitch() {
        return loggerSwitch;
    }

    void set(String platform, String extra1, String extra2, int gameLand, int showSplash, int showExit, int loggerSwitch) {
        this.platform = platform;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.gameLand = gameLand;
        this.showSplash = showSplash;
        this.showExit = showExit;
        this.loggerSwitch = loggerSwitch;
    }
}
