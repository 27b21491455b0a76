/*
 * Defines what the SDK reports back to the game: a success and failure pair for init, login,
 * switch, pay, logout and exit.
 */
package com.dalterio.msdk;

import android.os.Bundle;

/**
 * The game's callback for every SDK result.
 */
public interface SJoyMsdkCallback {

    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onUserSwitchSuccess(Bundle bundle);

    void onUserSwitchFail(String msg);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);

    void onLogoutSuccess();

    void onLogoutFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();
}
