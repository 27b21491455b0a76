// Stand-in for the QuickSDK channel SDK (sign-in and billing), which cannot be had here.
package com.quicksdk;

import android.os.Handler;
import android.os.Looper;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * Holds the game's notifiers; results reach them later on the main thread, as from a real SDK.
 */
public class QuickSDK {

    private static final QuickSDK INSTANCE = new QuickSDK();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    SwitchAccountNotifier switchAccountNotifier;
    PayNotifier payNotifier;
    LogoutNotifier logoutNotifier;
    ExitNotifier exitNotifier;
    private boolean landScape;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    public void setInitNotifier(InitNotifier notifier) {
        initNotifier = notifier;
    }

    public void setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
    }

    public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
    }

    public void setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
    }

    public void setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
    }

    public void setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
    }

    public void setIsLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    /**
     * The stand-in has no exit dialog of its own; the game asks first.
     */
    public boolean isShowExitDialog() {
        return false;
    }
}
