/*
 * Runs a request loop that the host activity must feed by forwarding both its permission result
 * and its activity result here. Both methods ignore any request code other than REQUEST_CODE,
 * which serves the permission request and the settings screen alike. The loop ends only when every
 * permission is granted.
 */
package com.dalterio.plugin.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the permissions the SDK needs. A denial opens the app's settings page; the grant is
 * reported once they are all given.
 */
public class PermissionsManager {

    public static final int REQUEST_CODE = 8880;
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;
    /**
     * Null until setPermissionListener is called, and until then a grant goes unreported.
     */
    private PermissionListerner listener;

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionListener(PermissionListerner listener) {
        this.listener = listener;
    }

    public static boolean hasPermissions(Context context) {
        return RsdkPermissions.hasPermissions(context, PERMISSIONS);
    }

    public static void requestPermission(Context context) {
        // The context must be an Activity, or the cast throws.
        ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty results array skips the loop, so the grant is reported.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                // Started with REQUEST_CODE so the return lands in onActivityResult below.
                activity.startActivityForResult(intent, REQUEST_CODE);
                return;
            }
        }
        if (listener != null) {
            listener.grantSuccess();
        }
    }

    /**
     * Back from the settings page: granted now reports the grant, else asks again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Checks the permissions themselves; resultCode and data are not read.
        if (hasPermissions(activity)) {
            if (listener != null) {
                listener.grantSuccess();
            }
        } else {
            requestPermission(activity);
        }
    }

    public interface PermissionListerner {
        void grantSuccess();
    }
}
