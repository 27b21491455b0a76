/*
 * Combines the shared game calls with an app-config lookup into the one contract that SJoyMSDK
 * implements.
 */
package com.dalterio.msdk;

import android.content.Context;

import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.bean.AppBean;

/**
 * What the game holds of the SDK: every MsdkInterface call plus the app config.
 */
public interface MsdkCore extends MsdkInterface {

    AppBean getAppConfig(Context context);
}
