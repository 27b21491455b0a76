/*
 * Runs the dialog life cycle in a fixed order: onCreate builds the content view once and keeps it,
 * each attach reapplies the subclass UI and the dim setting, and dismiss either closes at once or
 * starts the exit animation and posts the real close on a main-looper handler. The mDismissing
 * flag ties dismiss and show together, so a second dismiss during the exit is ignored and a show
 * during the exit cancels the pending close first. The fluent setters return the subclass type
 * through the T parameter, so calls chain without casts.
 */
package com.dalterio.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's dialogs: a title-less dialog on a transparent window whose content comes from
 * onCreateView(). setUiBeforeShow() runs each time the window is attached. An enter animation
 * plays on show; with an exit animation, dismiss() takes effect once it has played.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    private BaseAnimator mShowAnim;
    private BaseAnimator mDismissAnim;
    private boolean mDimEnabled = true;
    private boolean mDismissing;
    private View mContentView;
    /**
     * Bound to the main looper when the dialog is built, so the delayed close always runs on the
     * UI thread; it carries only that close, which is why show() may clear all of its messages.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BaseDialog(Context context) {
        this(context, false);
    }

    /**
     * isPopupStyle: the content is shown at its own size, as every dialog here is.
     */
    public BaseDialog(Context context, boolean isPopupStyle) {
        super(context);
        mContext = context;
        // A window feature must be requested before any content is set, so this sits in the
        // constructor, ahead of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the inflated layout draw its own shape and
        // margins.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The decor is installed first: installing it sets a floating window to wrap-content, so a
        // size that onCreateView() gives the window holds.
        getWindow().getDecorView();
        // Kept in a field because both the enter and the exit animation target this view.
        mContentView = onCreateView();
        setContentView(mContentView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach starts outside an exit, so a later dismiss may animate and post its close
        // again.
        mDismissing = false;
        setUiBeforeShow();
        Window window = getWindow();
        if (mDimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The dim setting is reapplied on each attach, so a dimEnabled change between shows
            // takes effect on the next show.
            window.setDimAmount(0.5f);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Without a show animator, or before onCreate has made the view, the content simply
        // appears.
        if (mShowAnim != null && mContentView != null) {
            mContentView.startAnimation(mShowAnim.createAnimation());
        }
    }

    @Override
    public void dismiss() {
        // Closes at once when there is no exit animator, no content view or the dialog is not
        // showing; e.g. dismiss before the first show goes straight to Dialog.dismiss.
        if (mDismissAnim == null || mContentView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // Repeated dismiss calls during the exit animation return here, so only one delayed close
        // is ever pending.
        if (mDismissing) return;
        mDismissing = true;
        mContentView.startAnimation(mDismissAnim.createAnimation());
        // Timed rather than tied to the animation's end, which only comes while the view draws.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the animator's duration, e.g. 300 ms for SlideLeftExit, and goes
                // through superDismiss so the flag clears as the window closes.
                superDismiss();
            }
        }, mDismissAnim.getDuration());
    }

    @Override
    public void show() {
        // Shown again during its exit animation: closes at once, then shows afresh.
        if (mDismissing) {
            // Cancels the pending delayed close so it cannot shut the dialog again right after it
            // reappears.
            mMainHandler.removeCallbacksAndMessages(null);
            // Closes at once, so super.show() then attaches a fresh window and onAttachedToWindow
            // runs again.
            superDismiss();
        }
        super.show();
    }

    /**
     * The one private path to Dialog.dismiss that also clears mDismissing, shared by the delayed
     * close and by show().
     */
    private void superDismiss() {
        mDismissing = false;
        super.dismiss();
    }

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimator showAnim) {
        mShowAnim = showAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimator dismissAnim) {
        mDismissAnim = dismissAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean dimEnabled) {
        mDimEnabled = dimEnabled;
        return (T) this;
    }
}
