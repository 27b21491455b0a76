/*
 * Base of a float panel page. It keeps the activity and the panel that shows it and hands the
 * activity out as the context, leaving the root view and back navigation to subclasses.
 */
package com.dalterio.module.floatwindow.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dalterio.module.floatwindow.view.FloatPanelDialog;

/**
 * A page of the float panel. The sub-pages it hosts (BaseBindView) go back through it.
 */
public abstract class PageHost {
    protected final Activity activity;
    protected final FloatPanelDialog panel;

    protected PageHost(Activity activity, FloatPanelDialog panel) {
        this.activity = activity;
        this.panel = panel;
    }

    public Context getContext() {
        return activity;
    }

    /** The root view the panel shows. */
    public abstract View getView();

    /** Leaves the current sub-page; refresh asks the page shown next to reload its data. */
    public abstract void goBack(boolean refresh);

    /**
     * Empty by default; AccountHost overrides it to destroy its sub-pages.
     */
    public void onDestroy() {
    }
}
