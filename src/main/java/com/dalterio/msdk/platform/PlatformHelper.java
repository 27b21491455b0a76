/*
 * Decides whether the channel config names the own platform, reading the config asset on demand
 * when no config is held yet.
 */
package com.dalterio.msdk.platform;

import android.content.Context;

import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.MacConfig;

public class PlatformHelper {

    public static final String LORVEREN = "LorveRen";

    /**
     * True when the channel config names the own platform. A null context before any config is
     * loaded counts as the channel platform.
     */
    public static boolean isLorveRenPlatform(Context context) {
        MacBean bean = MacConfig.getConfig();
        if (bean == null && context != null) {
            // Also caches the config, so later calls skip the asset read.
            bean = MacConfig.initConfig(context);
        }
        // The name must match exactly, case included, so "lorveren" counts as a channel platform.
        return bean != null && LORVEREN.equals(bean.getPlatform());
    }
}
