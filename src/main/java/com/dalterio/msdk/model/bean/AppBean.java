/*
 * Holds the app id, key, channel id and debug flag read from the app settings; each is set once in
 * the constructor and there are no setters.
 */
package com.dalterio.msdk.model.bean;

/**
 * The app's own settings from assets/sjoys_app.ini.
 */
public class AppBean {

    private String app_id;
    private String app_key;
    private String cch_id;
    private boolean debug;

    public AppBean(String app_id, String app_key, String cch_id, boolean debug) {
        this.app_id = app_id;
        this.app_key = app_key;
        this.cch_id = cch_id;
        this.debug = debug;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public String getCch_id() {
        return cch_id;
    }

    public boolean isDebug() {
        return debug;
    }
}
