/*
 * Hosts the float panel's user page as a stack of BaseBindView pages inside one FrameLayout,
 * showing only the top page. switchPage pushes a page for a tag or opens the ID dialog. goBack
 * pops the top page and dismisses the whole panel once only the root overview remains.
 */
package com.dalterio.module.floatwindow.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dalterio.module.account.rebind.AccountSafePage;
import com.dalterio.module.account.rebind.BindVerifyView;
import com.dalterio.module.account.rebind.SafeSelectPage;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.floatwindow.account.rebind.RebindState;
import com.dalterio.module.floatwindow.controller.PageHost;
import com.dalterio.module.floatwindow.view.base.BaseBindView;

import java.util.ArrayList;

/**
 * The panel's user page: the account-safety overview and the pages it opens, kept as a stack.
 */
public class AccountHost extends PageHost {
    // how the panel was last opened (set by FloatWindowManager)
    public static boolean directEntry, secondaryEntry, firstItemEntry, secondItemEntry,
            thirdItemEntry, thirdItemAltEntry;

    /** Set when a bound contact changed; going back then returns to the overview. */
    public boolean bindChanged;

    private final FrameLayout container;
    /**
     * Index 0 is the AccountSafePage pushed in the constructor; goBack never pops it and dismisses
     * the panel instead.
     */
    private final ArrayList<BaseBindView> pages = new ArrayList<>();

    public AccountHost(Activity activity, FloatPanelDialog panel) {
        super(activity, panel);
        container = new FrameLayout(activity);
        push(new AccountSafePage(this));
    }

    @Override
    public View getView() {
        return container;
    }

    public void navigate(String tag) {
        switchPage(tag);
    }

    public void switchPage(String tag) {
        // Unknown tags do nothing, and a null tag throws, because a switch on a String calls
        // hashCode.
        switch (tag) {
            case "safe_select":
                push(new SafeSelectPage(this));
                break;
            case "safe_change_bound":
                push(new BindVerifyView(this));
                break;
            case "visitor_bind_phone":
                // Forces the phone type before the direct bind, where "safe_bind" keeps whatever
                // bindType was last set.
                BindVerifyView.bindType = "phone";
                directBind();
                break;
            case "safe_bind":
                directBind();
                break;
            case "id":
                new IdVerifyDialog(activity, false, new IdVerifyDialog.VerifyCallback() {
                    @Override
                    public void onClosed() {
                        // The ID dialog is not a stacked page; closing it just reloads the page on
                        // top.
                        top().onRefresh();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * With nothing bound there is no account to verify, so the wizard starts at the new-account
     * step with the token of a password check, or the wizard's default "1".
     */
    private void directBind() {
        BindVerifyView.bindAction = "bind";
        BindVerifyView.accountType = BindVerifyView.bindType;
        BindVerifyView.account = "";
        BindVerifyView page = new BindVerifyView(this);
        push(page);
        // Calling onVerifyPassed right after push skips the verify step; a null or empty
        // RebindState.token passes "1".
        page.onVerifyPassed(TextUtils.isEmpty(RebindState.token) ? "1" : RebindState.token, null);
    }

    @Override
    public void goBack(boolean refresh) {
        // The flag is consumed here, so only the first goBack after a change jumps back.
        if (bindChanged) {
            bindChanged = false;
            // Trims to the overview plus one page, and the pop below removes that one too, landing
            // on the overview. A stack of 4 goes to 2, then to 1.
            while (pages.size() > 2) {
                pages.remove(pages.size() - 1).onDestroy();
            }
        }
        if (pages.size() <= 1) {
            // The stack is left as it is here; FloatPanelDialog releases it when the panel stops.
            panel.dismiss();
            return;
        }
        pages.remove(pages.size() - 1).onDestroy();
        showTop();
        if (refresh) {
            top().onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        for (BaseBindView page : pages) {
            page.onDestroy();
        }
        pages.clear();
        container.removeAllViews();
    }

    private void push(BaseBindView page) {
        pages.add(page);
        showTop();
    }

    private void showTop() {
        // Only one page's view is attached at a time, so the old one is removed first.
        container.removeAllViews();
        container.addView(top().getView());
    }

    private BaseBindView top() {
        return pages.get(pages.size() - 1);
    }
}
