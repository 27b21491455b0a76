/*
 * Defines a listener for activity lifecycle events, each given a Context along with the arguments
 * Android supplies; only the permission result comes without a Context.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Optional listener that MsdkManager hands every activity lifecycle call to.
 */
public interface GameLifeCycleLike {

    void onCreate(Context context);

    void onStart(Context context);

    void onReStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onNewIntent(Context context, Intent intent);

    /**
     * The m prefix is part of the name an implementer must override.
     */
    void mOnConfigurationChanged(Context context, Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
