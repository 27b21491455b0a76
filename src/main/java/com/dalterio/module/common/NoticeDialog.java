/*
 * Builds a modal notice dialog from a JSON reply string. The constructor parses title and content
 * once, onCreateView inflates the layout and finds the three views by resource name, and
 * setUiBeforeShow fills them just before display. Cancel and outside touch are turned off, so the
 * confirm button is the only way out; it dismisses first and then calls the optional listener.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

import org.json.JSONObject;

/**
 * The platform's notice, which must be confirmed: no back key, no outside touch. It shows
 * "title" and "content" of the notice reply's "data" object (or of the reply itself); without a
 * reply it says that the notice could not be loaded.
 */
public class NoticeDialog extends BaseDialog<NoticeDialog> {

    /**
     * Empty by default, so a missing or unparsable reply leaves setUiBeforeShow on its fallbacks:
     * the layout's own title and the unavailable text.
     */
    private String title = "";
    private String content = "";
    private OnConfirmListener onConfirmListener;

    private TextView titleText;
    private TextView contentText;
    private Button confirmButton;

    public NoticeDialog(Context context) {
        this(context, null);
    }

    /**
     * A null or empty rawResponse skips parsing. If the JSONObject constructor throws, the error
     * is printed and swallowed, so construction never fails and both fields stay empty.
     */
    public NoticeDialog(Context context, String rawResponse) {
        super(context, true);
        if (!TextUtils.isEmpty(rawResponse)) {
            try {
                JSONObject root = new JSONObject(rawResponse);
                JSONObject data = root.optJSONObject("data");
                // Accepts both shapes, {"data":{"title":...}} and a flat {"title":...}; optString
                // gives "" for a missing key, which setUiBeforeShow then treats as empty.
                if (data == null) data = root;
                title = data.optString("title");
                content = data.optString("content");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns this so it can be chained after the constructor; the click handler reads the field
     * only when confirm is tapped.
     */
    public NoticeDialog setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_notice_dialog_fwui", mContext), null);
        titleText = (TextView) view.findViewById(ResUtils.getId("rsdk_fwui_notice_title_tv", mContext));
        contentText = (TextView) view.findViewById(ResUtils.getId("rsdk_fwui_notice_content_tv", mContext));
        confirmButton = (Button) view.findViewById(ResUtils.getId("rsdk_fwui_notice_confirm_btn", mContext));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // An empty title leaves whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(title)) titleText.setText(title);
        if (TextUtils.isEmpty(content)) {
            contentText.setText(ResUtils.getStringId("rsdk_fwui_notice_unavailable", mContext));
        } else {
            contentText.setText(content);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs with this dialog already
                // gone.
                dismiss();
                if (onConfirmListener != null) onConfirmListener.onConfirm();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
