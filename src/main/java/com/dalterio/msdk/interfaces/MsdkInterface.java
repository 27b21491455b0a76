/*
 * Lists every call a game makes on the SDK in three groups: setup and account calls that take a
 * Context, role and extension reports passed as string maps, and lifecycle forwards named after
 * the Activity callbacks.
 */
package com.dalterio.msdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.HashMap;

/**
 * The calls a game makes on the SDK; MsdkManager and PlatformMsdkAdapter both offer them.
 */
public interface MsdkInterface {

    /**
     * The only call that takes an SJoyMsdkCallback, so the later calls have no other route in this
     * interface for their results.
     */
    void doInit(Context context, String gameOrientation, SJoyMsdkCallback callback);

    void userLogin(Context context);

    void userSwitch(Context context);

    void userPay(Context context, HashMap<String, String> params);

    void roleCreate(HashMap<String, String> params);

    void roleEnterGame(HashMap<String, String> params);

    void roleUpgrade(HashMap<String, String> params);

    void roleUpdate(HashMap<String, String> params);

    /**
     * type says which kind of report the map carries; its allowed values are not fixed here.
     */
    void submitExtendsInfo(String type, HashMap<String, String> infos);

    void callExtendsAPI(Bundle bundle);

    void openSdkCustomerService(Context context);

    void openSdkWebPage(Context context, String targetUrl, String type);

    void doExitGame(Context context);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
