// Stand-in for the QuickSDK channel SDK (sign-in and billing), which cannot be had here.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/**
 * Sign-in succeeds for a generated user once the SDK is initialised; logout always succeeds.
 */
public class User {

    private static final User INSTANCE = new User();
    private static int nextUid = 10001;
    private UserInfo user;
    private GameRoleInfo roleInfo;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        QuickSDK.post(new Runnable() {
            @Override
            public void run() {
                QuickSDK sdk = QuickSDK.getInstance();
                if (sdk.loginNotifier == null) {
                    return;
                }
                if (!Sdk.getInstance().isInitialized()) {
                    sdk.loginNotifier.onFailed("sdk not initialized", "");
                    return;
                }
                user = new UserInfo("quick_" + (nextUid++), UUID.randomUUID().toString());
                sdk.loginNotifier.onSuccess(user);
            }
        });
    }

    public void logout(Activity activity) {
        QuickSDK.post(new Runnable() {
            @Override
            public void run() {
                user = null;
                roleInfo = null;
                if (QuickSDK.getInstance().logoutNotifier != null) {
                    QuickSDK.getInstance().logoutNotifier.onSuccess();
                }
            }
        });
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreate) {
        roleInfo = info;
    }

    /**
     * The role the game reported last, or null.
     */
    public GameRoleInfo getGameRoleInfo() {
        return roleInfo;
    }
}
