/*
 * Shows a version update from description text and a download URL opened in the browser. The
 * forced flag decides whether the later button and back are present and whether the dialog ever
 * closes; only an optional dialog has a dismiss listener, so only it reports onUpdate.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * Offers a new version, downloaded through the browser. A forced update cannot be closed and its
 * listener never answers; an optional one closes on update, later or back, and then answers
 * onUpdate.
 */
public class UpdateDialog extends BaseDialog<UpdateDialog> {

    /**
     * Forced hides the later button, blocks back and keeps the dialog open after the update tap.
     */
    private final boolean forced;
    private final String url;
    private final String desc;
    private final UpdateActions.Listener listener;

    private TextView descText;
    private Button laterButton;
    private Button updateButton;

    /**
     * Private, so the only way in is show, which builds the dialog and shows it at once.
     */
    private UpdateDialog(Context context, boolean forced, String url, String desc, UpdateActions.Listener listener) {
        super(context, true);
        this.forced = forced;
        this.url = url;
        this.desc = desc;
        this.listener = listener;
    }

    public static UpdateDialog show(Context context, boolean forced, String url, String desc, UpdateActions.Listener listener) {
        UpdateDialog dialog = new UpdateDialog(context, forced, url, desc, listener);
        dialog.show();
        return dialog;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_update_dialog_fwui", mContext), null);
        descText = (TextView) view.findViewById(ResUtils.getId("rsdk_fwui_update_desc_tv", mContext));
        laterButton = (Button) view.findViewById(ResUtils.getId("rsdk_fwui_update_later_btn", mContext));
        updateButton = (Button) view.findViewById(ResUtils.getId("rsdk_fwui_update_now_btn", mContext));
        // Back closes only an optional dialog; outside taps never close it.
        setCancelable(!forced);
        setCanceledOnTouchOutside(false);
        // The listener is only wired for an optional dialog, so a forced one never answers; any
        // dismissal of an optional one, by later, update or back, answers once.
        if (!forced) {
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) listener.onUpdate();
                }
            });
        }
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        descText.setText(desc);
        // Views are set in setUiBeforeShow, after onCreateView has found them.
        laterButton.setVisibility(forced ? View.GONE : View.VISIBLE);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced dialog stays open after opening the browser, so each tap opens the URL
                // again and the caller never continues.
                BrowserUtils.openUrl(mContext, url);
                // For an optional update this dismiss triggers onUpdate through the dismiss
                // listener.
                if (!forced) dismiss();
            }
        });
    }
}
