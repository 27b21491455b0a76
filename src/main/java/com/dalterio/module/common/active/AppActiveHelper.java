/*
 * Gates the flow after login on account activation. checkActive passes straight through unless
 * appActive is "1"; otherwise it posts to the check URL, treating any data reply as activated and
 * any error as not activated. The code dialog then posts the entered code and either finishes, or
 * shows a toast and reopens itself, so the loop ends only on success. Every request goes through
 * post, which adds the session token and the common params.
 */
package com.dalterio.module.common.active;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.login.data.AccountCache;

import java.util.HashMap;

/**
 * The activation gate after login. A reply with app_active "1" asks the server whether this user
 * is activated; if not (an error answer), the user enters an activation code. onActive fires only
 * once activated.
 */
public class AppActiveHelper {

    /**
     * callback is called without a null check, so it must not be null; it runs at once here when
     * appActive is not "1", otherwise later from an HTTP callback.
     */
    public static void checkActive(final Context context, String appActive, final Callback callback) {
        if (!"1".equals(appActive)) {
            callback.onActive();
            return;
        }
        post(context, UrlConfig.checkActiveUrl, new HashMap<String, String>(), new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                callback.onActive();
            }

            @Override
            public void onError(int code, String errorMsg) {
                showCodeDialog(context, callback);
            }
        });
    }

    /**
     * The dialog cannot be cancelled and has only a positive button, so the user leaves it only by
     * activating successfully; each failed attempt builds a fresh dialog instead of reusing this
     * one.
     */
    private static void showCodeDialog(final Context context, final Callback callback) {
        final EditText codeEdit = new EditText(context);
        codeEdit.setHint(ResUtils.getStringId("rsdk_common_active_tips", context));
        new AlertDialog.Builder(context)
                .setView(codeEdit)
                .setCancelable(false)
                .setPositiveButton(ResUtils.getStringId("rsdk_common_active", context), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> params = new HashMap<>();
                        // Trimmed, so spaces around a pasted code are not sent; an empty field is
                        // still posted.
                        params.put("code", codeEdit.getText().toString().trim());
                        post(context, UrlConfig.activeUrl, params, new JsonHttpCallback() {
                            @Override
                            public void onDataReceived(ApiResponse response) {
                                callback.onActive();
                            }

                            @Override
                            public void onError(int code, String errorMsg) {
                                ToastUtils.showShort(context, errorMsg);
                                showCodeDialog(context, callback);
                            }
                        });
                    }
                })
                .show();
    }

    private static void post(Context context, String url, HashMap<String, String> params, JsonHttpCallback callback) {
        // Writes into the caller's map, so every request needs a fresh mutable map, as each caller
        // here passes.
        params.put("access_token", AccountCache.token);
        UrlBuilder.appendCommonParams(context, params);
        HttpHelper.post(url, params, callback);
    }

    public interface Callback {
        void onActive();
    }
}
