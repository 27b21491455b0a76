/*
 * Plain holder for one recommended app, filled by OperationConfig.load from an app_game object.
 * The getter names differ from the setters: getName, getType, getIcon and getUrl return the app
 * name, category name, icon and download URL.
 */
package com.dalterio.module.config.model;

/** Recommended app item. */
public class AppGameItem {
    private String appId;
    private String appName;
    private String categoryName;
    private String appIcon;
    private String downloadUrl;

    public String getAppId() { return appId; }
    public void setAppId(String v) { this.appId = v; }

    public String getName() { return appName; }
    public void setAppName(String v) { this.appName = v; }

    public String getType() { return categoryName; }
    public void setCategoryName(String v) { this.categoryName = v; }

    public String getIcon() { return appIcon; }
    public void setAppIcon(String v) { this.appIcon = v; }

    public String getUrl() { return downloadUrl; }
    public void setDownloadUrl(String v) { this.downloadUrl = v; }
}
