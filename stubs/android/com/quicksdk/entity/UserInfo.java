// Stand-in for the QuickSDK channel SDK (sign-in and billing), which cannot be had here.
package com.quicksdk.entity;

public class UserInfo {

    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUID() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
