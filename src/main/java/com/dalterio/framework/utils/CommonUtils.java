/*
 * Small helpers: a permission flag read from the SDK preferences, map-to-text forwarding to
 * MapUtils, and exact decimal arithmetic on floats.
 */
package com.dalterio.framework.utils;

import android.content.Context;

import com.dalterio.framework.constants.PrefKeys;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class CommonUtils {

    /** Whether the app config asks the SDK to request permissions ("1" or true). */
    public static boolean isPermissionCheckEnabled(Context context) {
        // Reads through getAll, so the flag works whether it was stored as a string or as a
        // boolean; a typed getter would throw on the other type.
        Object value = context.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE).getAll()
                .get(PrefKeys.REQUEST_PERMISSIONS);
        // An absent key gives null, which String.valueOf turns into "null", so the result is
        // false.
        return "1".equals(String.valueOf(value)) || Boolean.TRUE.equals(value);
    }

    public static String mapToString(HashMap<String, String> map) {
        return MapUtils.mapToString(map);
    }

    /** a - b without float rounding noise. */
    public static BigDecimal subtract(float a, float b) {
        // Float.toString gives the shortest decimal form, so 0.3f minus 0.1f is exactly 0.2,
        // without the binary error that new BigDecimal(float) would carry.
        return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b)));
    }

    /** Six decimals, as in "0.000000". */
    public static String formatDecimal(BigDecimal value) {
        // Rounds half-up to six places, e.g. 0.2 gives "0.200000" and 1.23456789 gives "1.234568".
        return value.setScale(6, RoundingMode.HALF_UP).toPlainString();
    }
}
