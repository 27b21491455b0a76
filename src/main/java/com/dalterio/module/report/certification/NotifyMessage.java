/*
 * Plain data holder for a notification message: a type string, display texts for title, content
 * and button, and a nested payload. NotifyPayload groups an app id, channel, token, device id,
 * nonce and an expiry in seconds. Neither class has logic beyond getters and setters, so every
 * field stays null or 0 until a caller sets it.
 */
package com.dalterio.module.report.certification;

public class NotifyMessage {

    private String type;
    /**
     * setPayload stores the reference it is given, so later changes to that object show through
     * getPayload.
     */
    private NotifyPayload payload;
    private String title;
    private String content;
    private String button;

    public NotifyPayload getPayload() {
        return payload;
    }

    public void setPayload(NotifyPayload payload) {
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Static nested, so it can be built and filled without a NotifyMessage instance.
     */
    public static class NotifyPayload {
        private String appId;
        private String channel;
        private String token;
        private String deviceId;
        private String nonce;
        /**
         * Plain int with no range check; setExpireSeconds accepts zero or negative values as
         * given.
         */
        private int expireSeconds;


        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setExpireSeconds(int expireSeconds) {
            this.expireSeconds = expireSeconds;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getNonce() {
            return nonce;
        }

        public void setNonce(String nonce) { this.nonce = nonce; }

        public int getExpireSeconds() {
            return expireSeconds;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }


}
