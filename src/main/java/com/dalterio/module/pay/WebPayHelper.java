/*
 * Opens a payment page in a web dialog and turns its result into exactly one call on the given
 * callback. pay adds the trade data to the URL and shows the dialog. The page's script calls go
 * through PayBridge to report, which records only the first result, and dismissing the dialog
 * reports a cancel that is ignored once a result is in.
 */
package com.dalterio.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * Web (H5) payment: the pay page with the order's trade data, in a web dialog on the activity.
 * The page reports through the script object "LorveRenPay" (paySuccess / payFail / enClose);
 * closing the dialog before a result is a cancel. The callback hears exactly once.
 */
public class WebPayHelper {

    /**
     * The name the page's script uses to reach PayBridge.
     */
    private static final String PAY_INTERFACE_NAME = "LorveRenPay";

    public static void pay(Activity activity, String payUrl, String tradeData, RSActionCallback callback) {
        // Without an activity or URL the callback fails at once and no dialog is made; callback
        // itself must not be null.
        if (activity == null || TextUtils.isEmpty(payUrl)) {
            callback.onFailed("pay_url is empty");
            return;
        }
        // Adds tradeData as a query: "p?a=1" with "b=2" gives "p?a=1&b=2", and "p" gives "p?b=2".
        // Empty tradeData leaves the URL as it is.
        String url = TextUtils.isEmpty(tradeData) ? payUrl : payUrl + (payUrl.contains("?") ? "&" : "?") + tradeData;
        new WebPayDialog(activity, url, callback).showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    static class WebPayDialog extends BaseDialog<WebPayDialog> {
        private final String url;
        private final RSActionCallback callback;
        private SdkWebViewHolder webViewHolder;
        /**
         * Makes report act once: the first result wins, whether it comes from the page or from
         * dismissal.
         */
        private boolean reported;

        WebPayDialog(Context context, String url, RSActionCallback callback) {
            super(context, true);
            this.url = url;
            this.callback = callback;
        }

        @Override
        public View onCreateView() {
            View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_web_dialog_fwui", mContext), null);
            FrameLayout content = (FrameLayout) view.findViewById(ResUtils.getId("rsdk_fwui_web_content_fl", mContext));
            webViewHolder = new SdkWebViewHolder(mContext, true);
            content.addView(webViewHolder.getHolderView(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Registered before the page loads in setUiBeforeShow, so the script can call it from
            // the start.
            webViewHolder.setWebJSObj(PAY_INTERFACE_NAME, new PayBridge(mContext));
            view.findViewById(ResUtils.getId("rsdk_fwui_web_close_btn", mContext)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setCanceledOnTouchOutside(false);
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Every way of closing, whether the close button, back or dismiss after a
                    // result, ends here; after a result this cancel is ignored.
                    report(null);
                }
            });
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // The window takes 90% of the screen's width and 80% of its height; on 1080 by 1920
            // that is 972 by 1536.
            getWindow().setLayout((int) (metrics.widthPixels * 0.9f), (int) (metrics.heightPixels * 0.8f));
            return view;
        }

        @Override
        public void setUiBeforeShow() {
            webViewHolder.loadUrl(url);
        }

        /** result: null for a cancel, "" for success, else the failure message. */
        void report(String result) {
            if (reported) return;
            reported = true;
            // null means cancel, "" means success with an empty Bundle, and any other string means
            // failure.
            if (result == null) {
                callback.onCancel("pay_cancel");
            } else if (result.isEmpty()) {
                callback.onSuccess(new Bundle());
            } else {
                callback.onFailed(result);
            }
        }

        private class PayBridge extends SdkWebBridge {
            PayBridge(Context context) {
                super(context);
            }

            /**
             * Script interface methods are called on a background thread, so each one hands its
             * work to finish.
             */
            @JavascriptInterface
            public void paySuccess() {
                finish("");
            }

            @JavascriptInterface
            public void payFail(String msg) {
                // An empty failure message becomes "pay_fail", so failure never reaches report as
                // "" and is not taken for success.
                finish(TextUtils.isEmpty(msg) ? "pay_fail" : msg);
            }

            @JavascriptInterface
            public void enClose() {
                // A close asked for by the page counts as a cancel.
                finish(null);
            }

            private void finish(final String result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is reported before dismiss, so the cancel from the dismiss
                        // listener finds reported set and is skipped.
                        report(result);
                        dismiss();
                    }
                });
            }
        }
    }
}
