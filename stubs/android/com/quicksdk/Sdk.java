// Stand-in for the QuickSDK channel SDK (sign-in and billing), which cannot be had here.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Init needs a product code and key; the activity's lifecycle is tracked as its last state.
 */
public class Sdk {

    private static final Sdk INSTANCE = new Sdk();
    private boolean initialized;
    private String state = "";

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, final String productCode, final String productKey) {
        QuickSDK.post(new Runnable() {
            @Override
            public void run() {
                QuickSDK sdk = QuickSDK.getInstance();
                initialized = !TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(productKey);
                if (sdk.initNotifier == null) {
                    return;
                }
                if (initialized) {
                    sdk.initNotifier.onSuccess();
                } else {
                    sdk.initNotifier.onFailed("product code or key is empty", "");
                }
            }
        });
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * The last lifecycle call the SDK saw: "create", "start", "resume", and so on.
     */
    public String getState() {
        return state;
    }

    public void onCreate(Activity activity) {
        state = "create";
    }

    public void onStart(Activity activity) {
        state = "start";
    }

    public void onRestart(Activity activity) {
        state = "restart";
    }

    public void onResume(Activity activity) {
        state = "resume";
    }

    public void onPause(Activity activity) {
        state = "pause";
    }

    public void onStop(Activity activity) {
        state = "stop";
    }

    public void onDestroy(Activity activity) {
        state = "destroy";
    }

    public void onNewIntent(Intent intent) {
        state = "newIntent";
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        state = "activityResult:" + requestCode;
    }

    public void exit(Activity activity) {
        QuickSDK.post(new Runnable() {
            @Override
            public void run() {
                if (QuickSDK.getInstance().exitNotifier != null) {
                    QuickSDK.getInstance().exitNotifier.onSuccess();
                }
            }
        });
    }
}
