/*
 * Receives the result of an image load together with its target view and url: the decoded bitmap,
 * or an error message.
 */
package com.dalterio.framework.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Result of an ImageLoader request, delivered on the main looper.
 */
public interface ImageLoadCallback {

    void onLoadSuccess(ImageView view, Bitmap bitmap, String url);

    void onLoadFailed(ImageView view, String url, String errorMessage);
}
