/*
 * Serves the game one process-wide SDK object, inheriting every game call from MsdkManager and
 * adding channel platform creation and the app config lookup.
 */
package com.dalterio.msdk;

import android.content.Context;

import com.dalterio.msdk.adapter.MsdkManager;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.NMQuickSDK;
import com.dalterio.msdk.platform.api.PlatformCore;

/**
 * The SDK facade the game calls. Every MsdkInterface call is MsdkManager's.
 */
public class SJoyMSDK extends MsdkManager implements MsdkCore {

    private static SJoyMSDK instance;

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    /**
     * Creates the channel platform and registers it with the adapter, so both flows share it.
     */
    public static PlatformCore getPlatform() {
        // Each call builds a new NMQuickSDK, so keep the returned object to reuse it.
        PlatformCore platform = new NMQuickSDK();
        platform.setPlatform(platform);
        return platform;
    }

    @Override
    public AppBean getAppConfig(Context context) {
        return MAppConfig.initConfig(context);
    }
}
