/*
 * Builds an SDK web view holder as its whole content and loads the URL from the "webUrl" intent
 * extra; a missing or empty extra leaves the page blank, because the holder skips empty URLs.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.os.Bundle;

import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * Shows the web page named by the "webUrl" extra, such as the login help page.
 */
public class CommonWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkWebViewHolder holder = new SdkWebViewHolder(this);
        setContentView(holder.getHolderView());
        holder.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
