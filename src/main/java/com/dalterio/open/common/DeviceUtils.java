/*
 * Reads two device values for the caller: the Wi-Fi MAC through WifiManager and the manufacturer
 * from Build.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DeviceUtils {

    /** The Wi-Fi MAC address, "" when it cannot be read. */
    public static String getMacAddress(Context context) {
        // The service is taken from the application context, so any Context the caller has will
        // do.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
