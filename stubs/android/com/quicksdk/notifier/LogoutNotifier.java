// Stand-in for the QuickSDK channel SDK (sign-in and billing), which cannot be had here.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
