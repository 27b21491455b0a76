/*
 * Opens URLs either in another app through ACTION_VIEW or inside an in-app WebDialog, and shows
 * one- and two-button ConfirmDialogs. All dialogs use the same presentation: bounce in, zoom out,
 * dimmed background. WebDialog builds its layout in onCreateView, which creates the web view
 * holder and registers the JavaScript bridge; setUiBeforeShow then loads the page. Closing by
 * button, by back, or by the page's enClose call all goes through dismiss, which fires the
 * optional listener.
 */
package com.dalterio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.common.CommonCallbacks;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.common.DialogActions;

/**
 * Opens links in the system browser, shows web pages in an SDK dialog, and shows the tip and
 * confirm dialogs.
 */
public class BrowserUtils {

    /**
     * Name under which a web dialog's page reaches its host (CommonWebInterface).
     */
    private static final String WEB_INTERFACE_NAME = "LorveRenWeb";

    public static void openUrl(Context context, String url) {
        // A null context or an empty url is ignored without any feedback.
        if (context == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity has no task to start into, so NEW_TASK is needed or
        // startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWebPage(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * Shows url in a web dialog. A forced one has no close button and ignores back; only its page
     * can close it. The listener hears when it has closed.
     */
    public static void openUrl(Context context, boolean forced, String url, DialogActions.Listener listener) {
        // Same guard as the browser overload: nothing is shown for a null context or an empty url.
        if (context == null || TextUtils.isEmpty(url)) return;
        // show() comes last, so the enter and exit animations and the dimming are set before the
        // dialog appears.
        new WebDialog(context, forced, url, listener).showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    public static void showWebDialog(Context context, String url) {
        openUrl(context, false, url, null);
    }

    public static void showWebDialog(Context context, boolean forced, String url) {
        openUrl(context, forced, url, null);
    }

    /**
     * A message with one button; it must be confirmed.
     */
    public static void showTipDialog(Activity activity, String msg, final CommonCallbacks.ActionCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(activity, msg, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (callback != null) callback.onConfirm();
            }

            // A cancel is not passed on; only confirmation reaches the callback.
            @Override
            public void onCancel() {
            }
        }).setButtonTexts(null, null);
        // With cancelable false, neither back nor a touch outside can dismiss the tip.
        dialog.setCancelable(false);
        dialog.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    /**
     * A message with cancel and confirm buttons; when cancelable, back answers onCancel too.
     */
    public static void showConfirmDialog(Activity activity, boolean cancelable, String msg, String cancelText,
                                         String okText, final CommonCallbacks.CancelableCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(activity, msg, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (callback != null) callback.onConfirm();
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onCancel();
            }
        }).setButtonTexts(cancelText, okText);
        dialog.setCancelable(cancelable);
        dialog.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    /**
     * Dialog hosting an SdkWebViewHolder at 90% of the screen width and 80% of its height, with a
     * JavaScript bridge that lets the page close the dialog or move through its history.
     */
    static class WebDialog extends BaseDialog<WebDialog> {
        private final boolean forced;
        private final String url;
        private final DialogActions.Listener listener;
        private SdkWebViewHolder webViewHolder;

        WebDialog(Context context, boolean forced, String url, DialogActions.Listener listener) {
            super(context, true);
            this.forced = forced;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public View onCreateView() {
            // The layout and view ids are looked up by name through ResUtils at run time.
            View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_web_dialog_fwui", mContext), null);
            View closeButton = view.findViewById(ResUtils.getId("rsdk_fwui_web_close_btn", mContext));
            FrameLayout content = view.findViewById(ResUtils.getId("rsdk_fwui_web_content_fl", mContext));
            webViewHolder = new SdkWebViewHolder(mContext, true);
            content.addView(webViewHolder.getHolderView(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Registers the bridge before setUiBeforeShow loads the url, so the first page can
            // already call it.
            webViewHolder.setWebJSObj(WEB_INTERFACE_NAME, new WebBridge(mContext));
            // Paired with setCancelable(!forced) below, so the close button and the back key are
            // both available or both blocked.
            closeButton.setVisibility(forced ? View.GONE : View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setCancelable(!forced);
            // Touches outside never close the dialog, forced or not.
            setCanceledOnTouchOutside(false);
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs for every way of dismissing: close button, back, or the page's enClose.
                    if (listener != null) listener.onAction();
                }
            });
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // The size is a fraction of the screen in pixels, e.g. a 1080x1920 display gives
            // 972x1536.
            getWindow().setLayout((int) (metrics.widthPixels * 0.9f), (int) (metrics.heightPixels * 0.8f));
            return view;
        }

        @Override
        public void setUiBeforeShow() {
            // Relies on onCreateView having already created webViewHolder.
            webViewHolder.loadUrl(url);
        }

        /**
         * An inner class, so bridge calls can dismiss this dialog and reach its web view.
         */
        private class WebBridge extends SdkWebBridge implements CommonWebInterface {
            WebBridge(Context context) {
                super(context);
            }

            @JavascriptInterface
            @Override
            public void enClose() {
                // JavaScript interface methods run on a WebView background thread, so dismiss is
                // posted through the bridge's mHandler instead of being called on that thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @JavascriptInterface
            @Override
            public void hideTitleBar() {
            }

            @JavascriptInterface
            @Override
            public void showTitleBar(String title) {
            }

            @JavascriptInterface
            @Override
            public void goBack() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Steps back only when there is history; the dialog stays open either way.
                        if (webViewHolder.getSdkWebView().canGoBack()) webViewHolder.getSdkWebView().goBack();
                    }
                });
            }

            @JavascriptInterface
            @Override
            public void goForward() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Steps forward only when there is a forward entry; otherwise nothing
                        // happens.
                        if (webViewHolder.getSdkWebView().canGoForward()) webViewHolder.getSdkWebView().goForward();
                    }
                });
            }

            @JavascriptInterface
            @Override
            public void showFullScreen() {
            }

            @JavascriptInterface
            @Override
            public void showSmallScreen() {
            }
        }
    }
}
