// Stand-in for the Umeng share SDK (a QQ/WeChat sign-in service). Not the real service: every
// sign-in succeeds for a user generated once per platform and process, reported on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Map<SHARE_MEDIA, String> users = new HashMap<>();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (!users.containsKey(platform)) users.put(platform, UUID.randomUUID().toString().replace("-", ""));
        final String id = users.get(platform);
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<>();
                data.put("openid", "o" + id);
                data.put("unionid", "u" + id);
                data.put("uid", "u" + id);
                data.put("name", platform.name().toLowerCase() + "_" + id.substring(0, 6));
                data.put("gender", "0");
                data.put("iconurl", "");
                listener.onComplete(platform, 2, data);
            }
        });
    }

    /**
     * Does nothing in this stub, whereas in the Umeng SDK this method hands the activity result to
     * the platform sign-in in progress.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
