/*
 * Adds a ball image to the activity's content view on the first show and reuses it afterward,
 * toggling its visibility for show and hide. Its icon follows SafeFlags.securityComplete and is
 * updated on every show or explicit refresh. destroy detaches the view and forgets it, so the next
 * show inflates and attaches a new one.
 */
package com.dalterio.module.floatwindow.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.floatwindow.data.SafeFlags;

/**
 * The float ball, laid over the activity's content. A tap goes to the click listener.
 */
public class FloatBall {
    // ball menu entries tapped since the last click was handled
    public static boolean menuItemClicked, firstItemClicked, secondItemClicked, thirdItemClicked, thirdItemAlt;

    /** The orientation the ball was last shown in. */
    public int orientation;

    private final Activity activity;
    private final ClickListener listener;
    private ImageView ball;

    public FloatBall(Activity activity, ClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        if (ball == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            ball = (ImageView) LayoutInflater.from(activity)
                    .inflate(ResUtils.getLayoutId("rsdk_fw_ball_layout", activity), content, false);
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            content.addView(ball);
        }
        // Recorded on every show, so it holds the orientation at the last show, not the current
        // one.
        orientation = activity.getResources().getConfiguration().orientation;
        refresh();
        ball.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (ball != null) {
            ball.setVisibility(View.GONE);
        }
    }

    /** Shows a tip on the ball while the account's safety info is incomplete. */
    public void refresh() {
        // Before the first show there is no ball and refresh does nothing; show calls it again in
        // any case.
        if (ball != null) {
            ball.setImageResource(ResUtils.getDrawableId(SafeFlags.securityComplete
                    ? "rsdk_fw_ball" : "rsdk_fw_ball_tips", activity));
        }
    }

    public void destroy() {
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
    }

    public interface ClickListener {
        void onClick();
    }
}
