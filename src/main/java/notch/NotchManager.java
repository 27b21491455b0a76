/*
 * One shared instance holds a lazily made NotchHelper and an on/off flag; getTopMargin creates the
 * helper on first use and returns its cut-out height, or 0 when disabled.
 */
package notch;

import android.view.Window;

import notch.device.NotchHelper;

public class NotchManager {
    private static final NotchManager INSTANCE = new NotchManager();

    public NotchHelper helper;
    // When false the game keeps the whole screen and no margin is given for the cut-out.
    public boolean enabled = true;

    public static NotchManager getInstance() {
        return INSTANCE;
    }

    public void init(Window window) {
        // The helper is made once, and later calls keep the same one.
        if (helper == null) {
            helper = new NotchHelper();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTopMargin(Window window) {
        init(window);
        return enabled ? helper.getNotchHeight(window) : 0;
    }
}
