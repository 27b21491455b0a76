/*
 * Reads a comma-separated list of game ids from the app's manifest meta-data.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppInfoUtils {

    /**
     * Game ids that ask for permissions at start, from the manifest meta-data
     * "permission_game_ids" (comma separated); empty when absent.
     */
    public static List<String> getPermissionGameIds(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object ids = meta == null ? null : meta.get("permission_game_ids");
            if (ids != null) {
                // Splits on commas and drops the whitespace around them, e.g. "12, 34" gives [12,
                // 34]. A numeric meta-data value is turned into text first. The returned list has
                // a fixed size.
                return Arrays.asList(String.valueOf(ids).split("\\s*,\\s*"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package, meta-data bundle or entry gives a new, empty and modifiable list.
        return new ArrayList<>();
    }
}
