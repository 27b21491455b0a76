/*
 * Shows a banner that cannot be cancelled at the top of the window. It slides down when shown,
 * pauses, slides back up and then dismisses itself. autoLogin chooses between the logging-in
 * layout with a change-account button and the greeting layout, and sets the pause to 800 ms or 300
 * ms. onCreateView binds the views and registers the show and dismiss callbacks. setUiBeforeShow
 * uses those bound views, so it must run after onCreateView. On dismissal, the DismissListener
 * learns whether the change-account button caused it.
 */
package com.dalterio.module.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.track.EventTracker;

public class WelcomeDialog extends BaseDialog<WelcomeDialog> {
    private View contentView;

    private RelativeLayout silentLoginLayout;
    private TextView silentLoginNameText;
    private LinearLayout loggedInLayout;
    private TextView loggedInNameText;
    private Button changeAccountButton;

    private boolean autoLogin = false;
    /**
     * Set only by the change-account button and passed to the listener on dismissal; it stays
     * false when the exit animation ends the dialog.
     */
    private boolean clicked = false;
    private String userName;

    private DismissListener listener;

    /**
     * Bound to the main looper, so the delayed exit animation runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public WelcomeDialog(Context context, boolean autoLogin, String userName, DismissListener listener) {
        super(context, true);
        this.autoLogin = autoLogin;
        this.userName = userName;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        contentView = LayoutInflater.from(mContext).inflate(ResUtils.getLayout("rsdk_user_welcome_layout", mContext), null);
        silentLoginLayout = (RelativeLayout) contentView.findViewById(ResUtils.getId("rsdk_user_wl_silent_login_ll", mContext));
        silentLoginNameText = (TextView) contentView.findViewById(ResUtils.getId("rsdk_user_wl_silent_login_name_tv", mContext));
        loggedInLayout = (LinearLayout) contentView.findViewById(ResUtils.getId("rsdk_user_wl_logined_ll", mContext));
        loggedInNameText = (TextView) contentView.findViewById(ResUtils.getId("rsdk_user_wl_logined_name_tv", mContext));
        changeAccountButton = (Button) contentView.findViewById(ResUtils.getId("rsdk_user_wl_change_account_btn", mContext));

        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(ResUtils.getStyle("rsdk_dialog_no_animation", mContext));
        // Back presses and outside touches are ignored, so only the button or the end of the exit
        // animation dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The enter animation reads contentView.getBottom(), a layout value, so it is started from
        // the show callback rather than during view creation.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                startEnterAnimation();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires on every dismissal, whether from the button or from the exit animation; a
                // null listener is skipped.
                if (listener != null) listener.onDismissed(clicked);
            }
        });
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        // In autoLogin mode the name comes before the logging text, for example "Ann" followed by
        // the rsdk_user_logging string. Otherwise the greeting string comes first and the name
        // follows.
        if (autoLogin) {
            changeAccountButton.setVisibility(View.VISIBLE);
            silentLoginLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
            silentLoginNameText.setText(userName + mContext.getString(ResUtils.getString("rsdk_user_logging", mContext)));
        } else {
            changeAccountButton.setVisibility(View.GONE);
            silentLoginLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedInNameText.setText(mContext.getString(ResUtils.getString("rsdk_user_hello", mContext)) + userName);
        }

        // The click handler is attached in both modes, but the button is visible only in autoLogin
        // mode.
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(mContext, "autologin_button");
                clicked = true;
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The event is logged after the base show, on every call.
        EventTracker.logEvent(mContext, "autologin_index");
    }

    private void startEnterAnimation() {
        // Starts the view shifted up by its own bottom coordinate and moves it to its laid-out
        // spot; with bottom 200 px, it travels from y = -200 to 0 over 600 ms, and fillAfter keeps
        // the final position.
        Animation animation = new TranslateAnimation(0, 0, -contentView.getBottom(), 0);
        animation.setDuration(600);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Holds the banner before sliding it out, 800 ms in autoLogin mode and 300 ms
                // otherwise. Counting the 600 ms entry and the 300 ms exit, the banner is visible
                // for about 1700 ms or 1200 ms.
                if (autoLogin) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExitAnimation();
                        }
                    }, 800);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExitAnimation();
                        }
                    }, 300);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animation);
    }

    private void startExitAnimation() {
        // Reverses the entry, moving from 0 up to -bottom over 300 ms; fillAfter keeps the view
        // off-screen until the dismissal below.
        Animation animation = new TranslateAnimation(0, 0, 0, -contentView.getBottom());
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This dismissal reaches the listener with clicked still false unless the button
                // was pressed earlier.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animation);
    }

    /**
     * Receives true only when the change-account button ended the dialog.
     */
    public interface DismissListener {
        void onDismissed(boolean clicked);
    }
}
