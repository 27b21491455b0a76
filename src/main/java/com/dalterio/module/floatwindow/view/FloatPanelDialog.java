/*
 * Shows the float panel as a dialog holding one PageHost at a time in its content frame. The first
 * setUiBeforeShow builds the user page and onStop releases it, so every new showing starts from a
 * fresh AccountHost. A static list keeps every panel built, so releaseAll can release all their
 * pages in one go.
 */
package com.dalterio.module.floatwindow.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.floatwindow.controller.PageHost;

import java.util.ArrayList;

/**
 * The panel the float ball opens. It shows one page at a time; "user" is the account page.
 */
public class FloatPanelDialog extends BaseDialog<FloatPanelDialog> {
    /**
     * Panels are added in the constructor and removed only by releaseAll, so each one stays
     * referenced here until then.
     */
    private static final ArrayList<FloatPanelDialog> panels = new ArrayList<>();

    private final Activity activity;
    private FrameLayout content;
    public PageHost currentPage;

    public FloatPanelDialog(Activity activity) {
        super(activity, false);
        this.activity = activity;
        panels.add(this);
    }

    /** Releases the pages of every panel built so far. */
    public static void releaseAll() {
        for (FloatPanelDialog panel : panels) {
            panel.releasePage();
        }
        panels.clear();
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId("rsdk_fw_panel_layout", activity), null);
        content = (FrameLayout) view.findViewById(ResUtils.getViewId("rsdk_fw_panel_content_fl", activity));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        if (currentPage == null) {
            showPage("user", "user", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the next opening starts on a fresh user page, so its data is reloaded
        releasePage();
    }

    public void showPage(String tag, String title, Bundle args) {
        // Any other tag is ignored and leaves the current page in place; title and args are not
        // read.
        if ("user".equals(tag)) {
            // The old page is destroyed and its view removed before the new one is added, so the
            // frame never holds two pages.
            releasePage();
            currentPage = new AccountHost(activity, this);
            content.addView(currentPage.getView());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no page starts an activity for a result
    }

    private void releasePage() {
        if (currentPage != null) {
            currentPage.onDestroy();
            currentPage = null;
        }
        // content is null until onCreateView has run, as when releaseAll reaches a panel that was
        // never shown.
        if (content != null) {
            content.removeAllViews();
        }
    }
}
