/*
 * Pages built on this class create their view lazily and share one loading dialog and one toast
 * path. The first getView call runs createView and then setupViews, and later calls return the
 * same view. showLoading opens the dialog. showMessage, showToast and onDestroy all route through
 * hideLoading, so a page never has to close the dialog itself.
 */
package com.dalterio.module.floatwindow.view.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.floatwindow.controller.PageHost;

/**
 * Base of the account-safety sub-pages. The view is built on first use, after the subclass
 * constructor has set its presenter.
 */
public abstract class BaseBindView {
    protected Context context;
    protected PageHost host;
    private View view;
    private ProgressDialog loading;

    public BaseBindView(PageHost host) {
        this.host = host;
        this.context = host.getContext();
    }

    protected abstract View createView();

    protected abstract void setupViews();

    public View getView() {
        // Built only once. setupViews runs after createView, so the view is already stored when it
        // runs.
        if (view == null) {
            view = createView();
            setupViews();
        }
        return view;
    }

    /** Called when the page is shown again after a sub-page was left with refresh. */
    public void onRefresh() {
    }

    public void onDestroy() {
        hideLoading();
    }

    protected void showLoading() {
        // One dialog is created on the first call and reused by every later showLoading.
        if (loading == null) {
            loading = new ProgressDialog(context);
            loading.setCancelable(true);
        }
        loading.show();
    }

    protected void hideLoading() {
        // Does nothing when showLoading was never called or the dialog is already closed.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /** Every request's answer is shown through here, so it also ends the loading state. */
    protected void showToast(String message) {
        hideLoading();
        ToastUtils.showShort(context, message);
    }

    protected void showMessage(String message) {
        showToast(message);
    }

    protected void refreshLayouts() {
        // Before getView has run there is no view, and this does nothing.
        if (view != null) {
            view.requestLayout();
        }
    }

    protected void refreshButtons() {
        refreshLayouts();
    }
}
