/*
 * Decides which exit confirmation to show and turns the user's choice into a success or cancel
 * result on a caller-supplied RSActionCallback. showExitDialog stores the callback and reads the
 * static OperationConfig fields. It then opens a plain AlertDialog, a NormalExitDialog with a
 * banner and shortcut entries, or a RecommendExitDialog listing games. The two custom dialogs
 * answer through the nested ExitCallback. Its anonymous implementations here forward onConfirm as
 * onSuccess with an empty Bundle, and onCancel with a fixed cancel message.
 */
package com.dalterio.module.exit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.config.OperationConfig;

public class ExitManager {

    private Context context;
    /**
     * Set on each showExitDialog call and read only when the user acts, so a second call sends the
     * result of a dialog that is still open to the newer callback.
     */
    private RSActionCallback callback;

    public ExitManager(Context context) {
        this.context = context;
    }

    // Picks the exit dialog by the configured display type; falls back to a plain dialog when data is missing
    public void showExitDialog(RSActionCallback callback) {
        this.callback = callback;
        if (TextUtils.isEmpty(OperationConfig.displayType)) {
            showDefaultDialog();
        } else {
            if (OperationConfig.displayType.equals("normal")) {
                // Any one of banner image, banner link or tag list missing falls back to the plain
                // dialog. NormalExitDialog reads tagItems at indexes 0 to 2, so the list is
                // expected to hold at least three entries.
                if (TextUtils.isEmpty(OperationConfig.bannerImage) || TextUtils.isEmpty(OperationConfig.bannerUrl) || OperationConfig.tagItems == null) {
                    showDefaultDialog();
                } else {
                    showNormalDialog();
                }
            } else if (OperationConfig.displayType.equals("game")) {
                // Only a null or empty list falls back here. RecommendExitDialog then reads
                // entries 0, 1 and 2.
                if (OperationConfig.gameItems != null && !OperationConfig.gameItems.isEmpty()) {
                    showRecommendDialog();
                } else {
                    showDefaultDialog();
                }
            }
        }
    }

    private void showNormalDialog() {
        NormalExitDialog dialog = new NormalExitDialog(context, new ExitCallback() {
            @Override
            public void onConfirm() {
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                callback.onCancel("取消退出！");
            }
        });
        // Each setter returns the dialog itself, so the enter animation, exit animation and
        // dimming chain straight into show.
        dialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    private void showRecommendDialog() {
        RecommendExitDialog dialog = new RecommendExitDialog(context, new ExitCallback() {
            @Override
            public void onConfirm() {
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                callback.onCancel("取消退出！");
            }
        });

        dialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    private void showDefaultDialog() {
        // The two buttons dismiss the dialog without cancelling it, so the OnCancelListener only
        // runs for a cancel such as the back key. Each path therefore reports once.
        new AlertDialog.Builder(context).setMessage("您确定要退出游戏吗？")
                .setCancelable(true)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel("取消退出！");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel("取消退出！");
                    }
                }).show();
    }

    public void dispose() {

    }

    /**
     * Contract between this manager and the two custom dialogs: onConfirm when the user chooses to
     * exit, onCancel when they stay or back out.
     */
    public interface ExitCallback {
        void onConfirm();

        void onCancel();
    }
}
