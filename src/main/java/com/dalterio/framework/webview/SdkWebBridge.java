/*
 * Holds the context and a main-looper handler for subclasses, whose objects reach page scripts
 * through SdkWebViewHolder.setWebJSObj.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the objects handed to a page's script. Script calls arrive on a WebView thread, so
 * subclasses post their UI work to mHandler, which runs on the main looper.
 */
public class SdkWebBridge {

    protected Context mContext;
    /**
     * Bound to the main looper when the bridge is built, so anything posted to it runs on the UI
     * thread whichever thread posts.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public SdkWebBridge(Context context) {
        mContext = context;
    }
}
