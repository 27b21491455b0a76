/*
 * Hosts a transparent SDK web view in a dialog sized to 90% by 80% of the screen, loads the given
 * URL on every attach, and closes from its close button. When the page asks for a file, the owning
 * activity starts the chooser for a result. The page gets the file only if the activity forwards
 * its onActivityResult here, and only one request is pending at a time.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * The customer-service web page in a dialog. A file the page asks for (a screenshot for a
 * ticket) is picked by the activity; its result comes back through onActivityResult.
 */
public class CustomerServiceDialog extends BaseDialog<CustomerServiceDialog> {

    /**
     * onActivityResult matches this code to pick this dialog's chooser result out of the
     * activity's other results.
     */
    private static final int REQUEST_FILE = 0x5301;

    private final String url;
    private SdkWebViewHolder webViewHolder;
    /**
     * Set while a chooser is open and cleared once answered, so each callback WebView hands over
     * is answered exactly once.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public CustomerServiceDialog(Context context, boolean isPopupStyle, String url) {
        super(context, isPopupStyle);
        this.url = url;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_web_dialog_fwui", mContext), null);
        FrameLayout content = (FrameLayout) view.findViewById(ResUtils.getId("rsdk_fwui_web_content_fl", mContext));
        webViewHolder = new SdkWebViewHolder(mContext, true);
        content.addView(webViewHolder.getHolderView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewHolder.getSdkWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Only an Activity can start the chooser; returning false tells WebView the
                // request was not handled.
                if (!(mContext instanceof Activity)) return false;
                // An earlier request still unanswered gets null first, so its page is not left
                // waiting.
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                filePathCallback = callback;
                try {
                    ((Activity) mContext).startActivityForResult(params.createIntent(), REQUEST_FILE);
                } catch (Exception e) {
                    // The chooser intent could not start, e.g. no app handles it, so the callback
                    // is dropped and false tells WebView nothing was opened.
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
        view.findViewById(ResUtils.getId("rsdk_fwui_web_close_btn", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Set here, after BaseDialog has installed the decor, so the size holds; e.g. a 1080 by
        // 1920 pixel screen gives 972 by 1536.
        getWindow().setLayout((int) (metrics.widthPixels * 0.9f), (int) (metrics.heightPixels * 0.8f));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Loads again on every attach, so each show starts over at the URL; the holder skips a
        // null or empty URL.
        webViewHolder.loadUrl(url);
    }

    /** Hands the picked file (none when cancelled) to the page that asked for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, and results that arrive with no request pending.
        if (requestCode != REQUEST_FILE || filePathCallback == null) return;
        // parseResult gives null for a cancelled or failed pick, which tells the page that nothing
        // was chosen.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Cleared so the same callback is never answered twice.
        filePathCallback = null;
    }
}
