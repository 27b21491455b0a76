/*
 * Reads text bundled in the app's assets, and checks the storage conditions for saving an update
 * to external storage.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtils {

    /** A text file shipped in the app's assets; "" when it is missing. */
    public static String readText(Context context, String relPath) {
        try (InputStream in = context.getAssets().open(relPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; the > 0 test also stops on a zero-byte
            // read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded once at the end, so UTF-8 characters split across two buffer
            // reads stay intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, including a missing file or a bad path, gives "".
            return "";
        }
    }

    /** An update is downloaded to external storage, so it needs that storage mounted. */
    public static boolean isUpdateSupported(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Writing external storage needs a runtime permission from Android 6 to 9. */
    public static boolean needStoragePermission(Context context) {
        // The upper bound is exclusive: Q and later return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
