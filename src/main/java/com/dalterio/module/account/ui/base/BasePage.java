/*
 * Gives every login page shared plumbing: the activity and the page manager, a lazily built
 * spinner dialog, toasts, keyboard hiding, and navigation through LoginPageManager.showPage. The T
 * parameter is the concrete page type that getPage and getThis return. Presenter results come back
 * through onSubmitSuccess, which closes the manager's dialog, or onSubmitFailed, which hides the
 * spinner and shows the message.
 */
package com.dalterio.module.account.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.login.LoginPageManager;

/**
 * One page of the login dialog. LoginPageManager calls create() once, then getView(); pause()
 * when the dialog closes and destroy() before the page is rebuilt. Pages override createView or
 * inflateView, bindEvents or bindListeners; the hooks never run from the constructor, because
 * pages set their presenter after super().
 */
public abstract class BasePage<T> {
    protected Activity activity;
    /**
     * navigate and onSubmitSuccess both dereference it, so it must be set before either runs.
     */
    public LoginPageManager pageManager;
    /**
     * Set only by create(); until then getView returns null and hideKeyboard does nothing.
     */
    private View view;
    /**
     * Built on the first showLoading and reused by every later call.
     */
    private Dialog loading;

    public BasePage(Activity activity, LoginPageManager pageManager) {
        this.activity = activity;
        this.pageManager = pageManager;
    }

    public void create() {
        // The view is made before events are bound, so listener binding can reach widgets of the
        // view just made.
        view = createView();
        bindEvents();
    }

    public View getView() {
        return view;
    }

    public void pause() {
        onHide();
    }

    /** Runs the page's own teardown, which it hangs on getPage or getThis. */
    public void destroy() {
        hideLoading();
        getThis();
    }

    protected View createView() {
        return inflateView();
    }

    protected View inflateView() {
        // The default yields no view, so a page that overrides neither createView nor inflateView
        // has a null view.
        return null;
    }

    protected void bindEvents() {
        bindListeners();
    }

    protected void bindListeners() {
    }

    @SuppressWarnings("unchecked")
    public T getPage() {
        // The unchecked cast is right only when T is the page's own class.
        return (T) this;
    }

    public T getThis() {
        return getPage();
    }

    public void onHide() {
        hideLoading();
        hideKeyboard();
    }

    public void navigate(String pageType) {
        // Passes the page type string to the manager, which decides what to show.
        pageManager.showPage(pageType);
    }

    public void dispatchResult(String message) {
        showToast(message);
    }

    public Activity getActivity() {
        return activity;
    }

    /** The login went through: the dialog closes. */
    public void onSubmitSuccess() {
        hideLoading();
        // Closes the manager's whole login dialog, not just this page.
        pageManager.getDialog().dismiss();
    }

    public void onSubmitFailed(String errorMsg) {
        hideLoading();
        showToast(errorMsg);
    }

    public void clearErrorState() {
        hideLoading();
    }

    public void showLoading() {
        // Made once per page and kept: a title-less dialog with a transparent background holding a
        // ProgressBar.
        if (loading == null) {
            loading = new Dialog(activity);
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loading.setContentView(new ProgressBar(activity));
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Calling again while it is showing reuses the same dialog, so there is one spinner per
        // page, never one per call.
        loading.show();
    }

    public void hideLoading() {
        // Does nothing before the first showLoading or when the spinner is already hidden.
        if (loading != null && loading.isShowing()) loading.dismiss();
    }

    public void showToast(String message) {
        // Goes through ToastUtils, so it works from any thread and shows nothing for an empty
        // message.
        ToastUtils.showShort(activity, message);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Needs the page view's window token; before create(), or while the view is detached,
        // there is nothing to hide.
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void dismissKeyboard() {
        hideKeyboard();
    }
}
