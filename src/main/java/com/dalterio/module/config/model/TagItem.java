/*
 * Plain holder for one tag filled from a tag object; getName, getUrl and getIcon return the
 * display name, target URL and icon URL set through the matching setters.
 */
package com.dalterio.module.config.model;

/** Tag item: name, icon URL, jump URL. */
public class TagItem {
    private String displayName;
    private String targetUrl;
    private String iconUrl;

    public String getName() { return displayName; }
    public void setDisplayName(String v) { this.displayName = v; }

    public String getUrl() { return targetUrl; }
    public void setTargetUrl(String v) { this.targetUrl = v; }

    public String getIcon() { return iconUrl; }
    public void setIconUrl(String v) { this.iconUrl = v; }
}
