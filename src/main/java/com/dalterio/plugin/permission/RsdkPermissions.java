/*
 * Checks each permission through ContextCompat and stops at the first one not granted.
 */
package com.dalterio.plugin.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class RsdkPermissions {

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // With no permissions given the loop is skipped and the answer is true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
