/*
 * Builds the game-recommendation exit dialog: three game tiles, each with icon, name and type,
 * plus exit and continue buttons. onCreateView inflates the layout, caches its views by resource
 * name and routes a cancel to the ExitCallback. setUiBeforeShow fills each tile from
 * OperationConfig.gameItems and attaches the handlers. Tapping a tile only logs an event and opens
 * that game's URL, so the dialog stays open. The two buttons report to the callback and then
 * dismiss.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.ExitManager.ExitCallback;
import com.dalterio.module.config.OperationConfig;
import com.dalterio.module.track.EventTracker;

public class RecommendExitDialog extends BaseDialog<RecommendExitDialog> {

    private LinearLayout contentLayout;
    private RelativeLayout gameOneLayout;
    private ImageView gameOneIcon;
    private TextView gameOneName;
    private TextView gameOneType;
    private RelativeLayout gameTwoLayout;
    private ImageView gameTwoIcon;
    private TextView gameTwoName;
    private TextView gameTwoType;
    private RelativeLayout gameThreeLayout;
    private ImageView gameThreeIcon;
    private TextView gameThreeName;
    private TextView gameThreeType;
    private Button exitButton;
    private Button continueButton;
    /**
     * Receives the user's decision from the buttons directly, and from a cancel through the
     * listener set in onCreateView.
     */
    private ExitCallback listener;

    public RecommendExitDialog(Context context, ExitCallback listener) {
        super(context, false);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // Resource names must match the recommend layout's ids, because ResUtils resolves each id
        // from its string name.
        View rootView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_exit_type_recommend_layout", mContext), null);
        contentLayout = (LinearLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_content_ll", mContext));
        gameOneLayout = (RelativeLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_one_rl", mContext));
        gameOneIcon = (ImageView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_one_icon_img", mContext));
        gameOneName = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_one_name_tv", mContext));
        gameOneType = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_one_type_tv", mContext));
        gameTwoLayout = (RelativeLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_two_rl", mContext));
        gameTwoIcon = (ImageView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_two_icon_img", mContext));
        gameTwoName = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_two_name_tv", mContext));
        gameTwoType = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_two_type_tv", mContext));
        gameThreeLayout = (RelativeLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_three_rl", mContext));
        gameThreeIcon = (ImageView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_three_icon_img", mContext));
        gameThreeName = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_three_name_tv", mContext));
        gameThreeType = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_game_three_type_tv", mContext));
        exitButton = (Button) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_exit_btn", mContext));
        continueButton = (Button) rootView.findViewById(ResUtils.getResId("rsdk_exit_r_continue_btn", mContext));
        // Outside touches are ignored, so a cancel comes from paths such as the back key. The
        // listener below turns it into listener.onCancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        // Tiles use fixed indexes 0, 1 and 2 of gameItems, so the list is expected to hold at
        // least three entries.
        gameOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_game_button1");
                // The URL is read at click time and passed as is. Unlike the normal dialog's
                // entries, there is no fallback page for an empty value.
                BrowserUtils.openUrl(mContext, OperationConfig.gameItems.get(0).getUrl());
            }
        });
        // Name and type are set straight from the item with no empty checks, so an empty field
        // shows as blank text.
        gameOneName.setText(OperationConfig.gameItems.get(0).getName());
        gameOneType.setText(OperationConfig.gameItems.get(0).getType());
        // The icon loads asynchronously and is set only on success. A failed load leaves the view
        // unchanged because onLoadFailed is empty.
        ImageLoader.with(mContext).load(OperationConfig.gameItems.get(0).getIcon(), gameOneIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String url, String errorMessage) {

            }
        });
        gameTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_game_button2");
                BrowserUtils.openUrl(mContext, OperationConfig.gameItems.get(1).getUrl());
            }
        });
        gameTwoName.setText(OperationConfig.gameItems.get(1).getName());
        gameTwoType.setText(OperationConfig.gameItems.get(1).getType());
        ImageLoader.with(mContext).load(OperationConfig.gameItems.get(1).getIcon(), gameTwoIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String url, String errorMessage) {

            }
        });
        gameThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_game_button3");
                BrowserUtils.openUrl(mContext, OperationConfig.gameItems.get(2).getUrl());
            }
        });
        gameThreeName.setText(OperationConfig.gameItems.get(2).getName());
        gameThreeType.setText(OperationConfig.gameItems.get(2).getType());
        ImageLoader.with(mContext).load(OperationConfig.gameItems.get(2).getIcon(), gameThreeIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String url, String errorMessage) {

            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_game_button_quit");
                // The callback hears the exit before the dialog closes. dismiss does not fire the
                // cancel listener, so only onConfirm is reported.
                listener.onConfirm();
                dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_game_button_continue");
                // Continue reports onCancel itself. The following dismiss is not a cancel, so the
                // cancel listener adds no second report.
                listener.onCancel();
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // The display event is logged after super.show on every call, so each showing of this
        // dialog is counted.
        super.show();
        EventTracker.trackEvent(mContext, "quit_game_index");
    }
}
