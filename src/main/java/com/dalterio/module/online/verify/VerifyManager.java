/*
 * Waits for the role's web socket to open, checking on the main looper every RETRY_INTERVAL. Once
 * it is open, it makes one real-name query and, if the answer has an age, sends it as a real_name
 * message. A new start or stop cancels any wait still pending.
 */
package com.dalterio.module.online.verify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.floatwindow.api.UserApi;
import com.dalterio.module.online.OnLineService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The own platform's real-name task for an entered role: once the role's web socket is open, it
 * reports the user's verified age over it, as IdVerifyDialog does right after a submit.
 */
public class VerifyManager {

    /**
     * Milliseconds between connection checks, so a closed socket is checked 3 times every 9
     * seconds until it opens.
     */
    static final long RETRY_INTERVAL = 3000;

    private static volatile VerifyManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while still waiting for the socket; stop uses it to cancel the wait.
     */
    private Runnable task;

    public static VerifyManager getInstance() {
        if (instance == null) {
            synchronized (VerifyManager.class) {
                if (instance == null) {
                    instance = new VerifyManager();
                }
            }
        }
        return instance;
    }

    /** Waits for the socket, then queries the real-name info and sends the age if there is one. */
    public void start(final Context context) {
        // Cancels an earlier wait so only one loop runs.
        stop(context);
        task = new Runnable() {
            @Override
            public void run() {
                // Keeps polling without limit until the socket is open or stop is called.
                if (!OnLineService.getInstance().isConnected()) {
                    handler.postDelayed(this, RETRY_INTERVAL);
                    return;
                }
                // From here the query is in flight and stop can no longer cancel it.
                task = null;
                UserApi.queryRealNameInfo(context, new JsonHttpCallback() {
                    @Override
                    public void onDataReceived(ApiResponse response) {
                        try {
                            JSONObject json = new JSONObject(response.data);
                            // An answer without "age" sends nothing; there is no second attempt.
                            if (json.has("age")) {
                                OnLineService service = OnLineService.getInstance();
                                // The send result is ignored; if the socket closed after the
                                // check, the age is not sent.
                                service.sendMessage(context, service.buildRealNameMessage(json.getString("age"), context));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Query errors are dropped and the task does not restart.
                    @Override
                    public void onError(int code, String msg) {
                    }
                });
            }
        };
        // Posted, so the first check runs on the main thread even when start is called elsewhere.
        handler.post(task);
    }

    public void stop(Context context) {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
