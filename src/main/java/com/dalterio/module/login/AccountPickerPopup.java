/*
 * Shows the saved accounts as a drop-down, one row per account with a name and a remove mark,
 * inside a focusable PopupWindow. The list passed in is kept and changed in place, so the caller
 * sees every removal. Removing an account deletes it from AccountStore and from the list, then
 * tells the listener. If no accounts remain, the popup closes; otherwise the first remaining
 * account is offered as the fill-in and the rows are rebuilt. Every close, whether by selection or
 * otherwise, ends in the listener's onDismiss.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.login.data.AccountStore;

import java.util.ArrayList;

/**
 * Drop-down list of the saved accounts under a name field: a tap on a name picks it, the "×"
 * beside it removes it from the saved accounts (and from the list handed in).
 */
public class AccountPickerPopup {
    private final Activity activity;
    private final ArrayList<AccountInfo> accounts;
    private final AccountPopupListener listener;
    private final LinearLayout content;
    private final PopupWindow popup;

    /** findPassword: opened from the find-password page (the list is the same). */
    public AccountPickerPopup(Activity activity, int width, ArrayList<AccountInfo> accounts, boolean findPassword,
                              AccountPopupListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The width is the caller's value in pixels and the height wraps the rows. The last
        // argument makes the popup focusable.
        popup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AccountPickerPopup.this.listener.onDismiss();
            }
        });
        fillRows();
    }

    private void fillRows() {
        // Cleared first because fillRows runs again after each removal.
        content.removeAllViews();
        // The padding is 10dp, converted to pixels for this screen.
        int pad = DensityUtils.dip2px(activity, 10f);
        for (final AccountInfo info : accounts) {
            LinearLayout row = new LinearLayout(activity);
            TextView name = new TextView(activity);
            name.setText(info.getUserName());
            name.setTextColor(Color.DKGRAY);
            name.setPadding(pad, pad, pad, pad);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the account before the popup closes, so onDismiss always
                    // follows onAccountSelected.
                    listener.onAccountSelected(info);
                    popup.dismiss();
                }
            });
            TextView remove = new TextView(activity);
            remove.setText("×");
            remove.setTextColor(Color.RED);
            remove.setGravity(Gravity.CENTER);
            remove.setPadding(pad, pad, pad, pad);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAccount(info);
                }
            });
            // Zero width with weight 1 lets the name take all the space the remove mark leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(remove);
            content.addView(row);
        }
    }

    private void removeAccount(AccountInfo info) {
        // The store drops every entry with this user name. The list drops this exact object, since
        // AccountInfo keeps Object's equality.
        AccountStore.removeAccount(activity, info);
        accounts.remove(info);
        listener.onAccountRemoved(info);
        if (accounts.isEmpty()) {
            popup.dismiss();
        } else {
            // While accounts are left, the first one becomes the new fill-in. For example,
            // removing A from [A, B] fills B.
            listener.onAccountFilled(accounts.get(0));
            fillRows();
        }
    }

    public void showBelow(View anchor, int xOff, int yOff) {
        popup.showAsDropDown(anchor, xOff, yOff);
    }

    public void show(View anchor, int xOff, int yOff) {
        showBelow(anchor, xOff, yOff);
    }

    /** Pages implement the callbacks they need; removal comes with and without the account. */
    public interface AccountPopupListener {
        void onAccountSelected(AccountInfo info);

        default void onAccountRemoved() {
        }

        /**
         * The default forwards to the no-argument version, so a page may override either form.
         */
        default void onAccountRemoved(AccountInfo info) {
            onAccountRemoved();
        }

        default void onAccountFilled(AccountInfo info) {
        }

        default void onDismiss() {
        }
    }
}
