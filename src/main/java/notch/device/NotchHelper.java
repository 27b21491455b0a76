/*
 * Reads the safe top inset of the display cut-out, returning 0 wherever it cannot be known.
 */
package notch.device;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

public class NotchHelper {

    /**
     * Height of the display cut-out at the top of the window, 0 without one.
     */
    public int getNotchHeight(Window window) {
        // DisplayCutout exists only from API level 28.
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        // Root insets are null while the view is detached, and that case also gives 0.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
