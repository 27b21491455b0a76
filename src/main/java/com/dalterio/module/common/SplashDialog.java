/*
 * Shows a full-screen dialog that cannot be cancelled, built in code with no layout resource,
 * whose only content is a centered text view with the application label. It stays until the owner
 * calls dismiss, and the dismiss listener then forwards to the optional Listener.
 */
package com.dalterio.module.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Full-screen splash shown while the SDK initialises: the app's name on a plain background.
 * The owner dismisses it; the listener hears of it then.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context, final Listener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(28);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1E3A5F);
        view.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The back key cannot close it, so only a dismiss from code ends the splash and fires
        // onFinish.
        setCancelable(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onFinish();
            }
        });
    }

    public interface Listener {
        void onFinish();
    }
}
