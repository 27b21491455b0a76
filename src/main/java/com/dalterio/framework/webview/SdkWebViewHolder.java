/*
 * Creates and configures one WebView in its constructor, then exposes it both as a plain View for
 * layouts and as a WebView for clients and script objects. Loading skips empty URLs, and script
 * objects are attached under a name the page uses.
 */
package com.dalterio.framework.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView set up for SDK pages: scripts on, links kept inside the view.
 */
public class SdkWebViewHolder {

    private final WebView webView;

    public SdkWebViewHolder(Context context) {
        this(context, false);
    }

    /**
     * transparent: the page is drawn over its container's background, as inside a dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public SdkWebViewHolder(Context context, boolean transparent) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are both switched on so the pages' scripts and their local
        // storage work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link taps loading inside this view instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        if (transparent) {
            // Without this the WebView paints its default opaque background over whatever lies
            // behind it.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public View getHolderView() {
        return webView;
    }

    public WebView getSdkWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        // Null or empty URLs are skipped, so e.g. a missing extra leaves a blank page instead of
        // calling loadUrl.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint("JavascriptInterface")
    public void setWebJSObj(String jsName, Object bridge) {
        // Pages see the object only after the next load, and only its methods marked
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(bridge, jsName);
    }
}
