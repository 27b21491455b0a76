/*
 * Holds one shared instance that decides whether the device is an emulator by matching substrings
 * of the Build fingerprint, model, hardware, product and manufacturer against known emulator
 * values.
 */
package com.dalterio.framework.utils.device;

import android.content.Context;
import android.os.Build;

/**
 * Tells emulators from devices by the build properties they report.
 */
public class EmulatorDetector {

    private static final EmulatorDetector INSTANCE = new EmulatorDetector();

    public static EmulatorDetector getInstance() {
        return INSTANCE;
    }

    /**
     * The context argument is not read. The ORs short-circuit and any single match is enough, e.g.
     * a product "sdk_gphone" passes the startsWith("sdk") test alone.
     */
    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion");
    }
}
