/*
 * Application class whose startup only runs QuickSdkApplication's onCreate and adds no behavior of
 * its own.
 */
package com.dalterio.msdk.platform;

import com.quicksdk.QuickSdkApplication;

public class NMQuickApplication extends QuickSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        //需要在此处添加你需要接入的第三方SDK的Application
    }
}
