/*
 * Base activity that checks phone-state and storage permissions on every resume. On Android 6.0
 * and later it requests any that are outstanding. Once none are outstanding, or on older releases,
 * it hands control to the subclass's onPermissionsReady. Two dialog-button handlers let a subclass
 * either close the activity or open this app's system settings page.
 */
package lorveren.launch;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public abstract class PermissionActivity extends Activity {
    public String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on each resume, coming back from the settings page opened by
        // openAppSettings checks the list again.
        checkPermissions();
    }

    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            java.util.List<String> missing = new java.util.ArrayList<>();
            for (String perm : permissions) {
                // A permission counts as missing when it is not granted, or when the system says a
                // rationale should be shown for it.
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    missing.add(perm);
                }
            }
            if (missing.size() > 0) {
                // The result comes back through onRequestPermissionsResult with request code 111,
                // and onPermissionsReady is not called on this path.
                ActivityCompat.requestPermissions(this,
                        missing.toArray(new String[missing.size()]),
                        111);
            } else {
                onPermissionsReady();
            }
        } else {
            onPermissionsReady();
        }
    }

    public abstract void onPermissionsReady();

    /**
     * The signature matches DialogInterface.OnClickListener, so it can serve as a dialog button
     * handler by method reference; both arguments are ignored.
     */
    public void exitOnCancel(DialogInterface dialog, int which) {
        finish();
    }

    public void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: URI points the application-details screen at this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
