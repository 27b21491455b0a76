/*
 * Specializes ConfirmDialog with the bind tip and two button labels read from string resources by
 * name. setCallback swaps in the listener while keeping the same tip text.
 */
package com.dalterio.module.common;

import android.app.Activity;

import com.dalterio.framework.utils.ResUtils;

/**
 * Asks a freshly logged-in user to bind a phone: "next time" or "bind now".
 */
public class MobileBindDialog extends ConfirmDialog {
    private final String tips;

    public MobileBindDialog(Activity activity) {
        // No listener at first, so both buttons only close the dialog until setCallback runs.
        super(activity, activity.getString(ResUtils.getStringId("rsdk_common_mobile_bind_tips", activity)), null);
        tips = activity.getString(ResUtils.getStringId("rsdk_common_mobile_bind_tips", activity));
        setButtonTexts(activity.getString(ResUtils.getStringId("rsdk_common_next_time", activity)),
                activity.getString(ResUtils.getStringId("rsdk_common_to_bind", activity)));
    }

    public MobileBindDialog setCallback(Callback callback) {
        // Callback extends ConfirmListener, so it serves as the listener; the tip is passed again
        // because setContent replaces text and listener together.
        setContent(tips, callback);
        return this;
    }

    public interface Callback extends ConfirmDialog.ConfirmListener {
    }
}
