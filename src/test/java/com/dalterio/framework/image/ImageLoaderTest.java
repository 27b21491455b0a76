/*
 * Loads images through ImageLoader against a stub server and waits for the callback by pumping the
 * main looper. One test expects a bitmap delivered on the main thread and the request recorded in
 * the stub's log. The other expects a missing path to fail with its HTTP code in the message.
 */
package com.dalterio.framework.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServerProcess;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Bitmap loaded;
    private String error;
    /**
     * Set by either callback; once it is non-null it ends the wait and shows which thread ran the
     * callback.
     */
    private Thread callbackThread;

    private void loadAndWait(String url, ImageView view) throws InterruptedException {
        ImageLoader.with(context).load(url, view, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView v, Bitmap bitmap, String u) {
                // The success callback must hand back the same view the image was loaded into.
                assertSame(view, v);
                callbackThread = Thread.currentThread();
                loaded = bitmap;
            }

            @Override
            public void onLoadFailed(ImageView v, String u, String errorMessage) {
                callbackThread = Thread.currentThread();
                error = errorMessage;
            }
        });
        // Polls up to 200 rounds of 25 ms, about 5 s; idling the main looper runs the callbacks
        // posted to it.
        for (int i = 0; i < 200 && callbackThread == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsAnImageFromTheServerOnTheMainLooper() throws Exception {
        StubServerProcess.reset();
        loadAndWait("https://img.cdn.example/banner/a.png", new ImageView(context));
        assertNotNull(loaded);
        // The callback thread must be the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
        assertTrue(StubServerProcess.log().contains("GET /banner/a.png"));
    }

    @Test
    public void aMissingImageReportsTheHttpCode() throws Exception {
        StubServerProcess.reset();
        loadAndWait("https://img.cdn.example/banner/missing", new ImageView(context));
        assertNull(loaded);
        assertEquals("http code 404", error);
    }
}
