/*
 * Shows one button per entry of a string-array resource and reports which amount the user tapped.
 * A flag set on tap and reset before each show lets the dismiss listener tell a pick from a close.
 */
package com.dalterio.module.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * The price picker shown when the game asks to pay "0": one button per amount (yuan) of the
 * array rsdk_pay_money_items. A picked amount closes it and goes to onSelected; close and back
 * go to onCancel.
 */
public class SelectMoneyDialog extends BaseDialog<SelectMoneyDialog> {

    private final OnSelectListener listener;
    /**
     * True once an amount was tapped; it decides whether dismissal means a cancel.
     */
    private boolean selected;

    public SelectMoneyDialog(Context context, OnSelectListener listener) {
        super(context, true);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_pay_select_money_layout", mContext), null);
        LinearLayout items = (LinearLayout) view.findViewById(ResUtils.getId("rsdk_pay_money_items_ll", mContext));
        // The array's order is the button order; an empty array leaves only the close button.
        String[] amounts = mContext.getResources().getStringArray(
                ResUtils.getIdentifier("rsdk_pay_money_items", "array", mContext));
        for (final String money : amounts) {
            Button button = new Button(mContext);
            // The amount string is put into a formatted string resource for the label, while
            // onSelected receives the raw array entry.
            button.setText(mContext.getString(ResUtils.getStringId("rsdk_pay_money_item", mContext), money));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss, so the dismiss listener sees a pick and does not also
                    // call onCancel.
                    selected = true;
                    dismiss();
                    if (listener != null) listener.onSelected(money);
                }
            });
            items.addView(button);
        }
        view.findViewById(ResUtils.getId("rsdk_pay_select_close_btn", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Taps outside do nothing, so the dialog ends only by an amount, the close button or back,
        // and every path reaches the dismiss listener.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Close, back and any other dismissal without a pick all become one onCancel.
                if (!selected && listener != null) listener.onCancel();
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Reset on each show so a dialog shown again does not keep an earlier pick.
        selected = false;
    }

    public interface OnSelectListener {
        void onSelected(String money);

        void onCancel();
    }
}
