/*
 * Reads the device IMEI through TelephonyManager, returning null when that service is not
 * available.
 */
package com.dalterio.open.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /** The IMEI; needs READ_PHONE_STATE, and throws SecurityException without it. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can itself return null, so callers get null in two cases.
        return tm == null ? null : tm.getDeviceId();
    }
}
