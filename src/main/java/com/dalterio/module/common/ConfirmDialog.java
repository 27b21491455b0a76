/*
 * Builds its content once from a layout looked up by name, then on every attach refreshes the
 * text, button labels and cancel visibility and rebinds both click handlers. Each handler reads
 * the listener, closes the dialog and only then calls the listener, so whatever the listener does
 * happens after the close has begun. The cancel listener set in onCreateView answers back presses,
 * which the buttons never trigger.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * A text with cancel and confirm buttons. Cancel, back and confirm close it and answer the
 * listener that is set at that moment. Without a cancel text it is a tip with one button.
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {

    private String text;
    private ConfirmListener listener;
    private String cancelText;
    private String confirmText;
    /**
     * Starts true; setButtonTexts with a null cancel text turns it off.
     */
    private boolean showCancel = true;

    private TextView contentText;
    private Button cancelButton;
    private Button confirmButton;

    public ConfirmDialog(Context context, String text, ConfirmListener listener) {
        super(context, true);
        this.text = text;
        this.listener = listener;
    }

    /**
     * Replaces the text and the listener; they show on the next show().
     */
    public void setContent(String text, ConfirmListener listener) {
        this.text = text;
        this.listener = listener;
    }

    /**
     * A null cancelText hides the cancel button; a null confirmText keeps the default.
     */
    public ConfirmDialog setButtonTexts(String cancelText, String confirmText) {
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.showCancel = cancelText != null;
        return this;
    }

    @Override
    public View onCreateView() {
        // Every id is looked up by name; an unknown layout name gives id 0, which inflate rejects
        // by throwing.
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_confirm_dialog_fwui", mContext), null);
        contentText = (TextView) view.findViewById(ResUtils.getId("rsdk_fwui_confirm_content_tv", mContext));
        cancelButton = (Button) view.findViewById(ResUtils.getId("rsdk_fwui_confirm_cancel_btn", mContext));
        confirmButton = (Button) view.findViewById(ResUtils.getId("rsdk_fwui_confirm_ok_btn", mContext));
        // Lets long text scroll inside the text view instead of growing the dialog.
        contentText.setMovementMethod(new ScrollingMovementMethod());
        // Taps outside do nothing; only back, cancel and confirm close it.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reads the field when the cancel happens, so a listener replaced by setContent
                // also answers back presses.
                if (listener != null) listener.onCancel();
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        contentText.setText(text);
        // GONE takes the cancel button out of the layout entirely.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // A null text leaves the label as the layout gave it or as an earlier show set it.
        if (cancelText != null) cancelButton.setText(cancelText);
        if (confirmText != null) confirmButton.setText(confirmText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before dismiss; with an exit animator the callback then runs while the
                // dialog is still animating out.
                ConfirmListener current = listener;
                dismiss();
                // Dialog.dismiss never fires the OnCancelListener, so this direct call is the
                // cancel button's only answer.
                if (current != null) current.onCancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmListener current = listener;
                dismiss();
                // Runs once per click, after the dismiss has started.
                if (current != null) current.onConfirm();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
