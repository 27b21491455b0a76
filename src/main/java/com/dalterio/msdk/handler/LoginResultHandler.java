/*
 * Turns the raw login response string into the SDK's signed-in state and reports the outcome
 * through an RSCLoginCallback. On code 200 it decrypts the uinfo block and stores uid, names and
 * token in both DeviceIdPrefs and the static AccountCache. It then handles the optional device,
 * dialog and app_active sections before handing a Bundle to onSuccess. Any other code, an empty
 * uid or token, or an exception ends in onFail. The one exception is the device branch, which may
 * restart login and call onSwitchPlatform instead.
 */
package com.dalterio.msdk.handler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.framework.utils.JsonUtil;
import com.dalterio.module.common.DialogActions;
import com.dalterio.module.common.active.AppActiveHelper;
import com.dalterio.module.track.EventTracker;
import com.dalterio.module.login.data.AccountCache;
import com.dalterio.msdk.SJoyMSDK;

import org.json.JSONObject;

public class LoginResultHandler {

    /**
     * The callback receives at most one of onFail, onSwitchPlatform or onSuccess, and onSuccess
     * waits until AppActiveHelper invokes onActive.
     */
    public static void handleLoginResponse(final Context c, String data, final RSCLoginCallback callback) {
        if (TextUtils.isEmpty(data)) {// 登录接口处的异常直接触发失败回调
            callback.onFail("server data is null.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 200) {
                String content = jsonObject.getString("data");
                final JSONObject content_object = new JSONObject(content);
                String token = content_object.getString("access_token");
                String uinfo = content_object.getString("uinfo");
                // The four optional sections default to an empty string, so the isEmpty checks
                // below skip them when the server leaves them out.
                String cch_data = "";
                if (content_object.has("cch_data")) {
                    cch_data = content_object.getString("cch_data");
                }
                String device = "";
                if (content_object.has("device")) {
                    device = content_object.getString("device");
                }
                String dialog = "";
                if (content_object.has("dialog")) {
                    dialog = content_object.getString("dialog");
                }
                String app_active = "";
                if (content_object.has("app_active")) {
                    app_active = content_object.getString("app_active");
                }
                //解码uinfo
                String uinfoJson = CryptoUtils.decrypt(c, uinfo);
                // The decrypted uinfo must be JSON holding uid, uname and vname; a missing key
                // throws into the outer catch.
                JSONObject info_object = new JSONObject(uinfoJson);
                String uid = info_object.getString("uid");
                String uname = info_object.getString("uname");
                String vname = info_object.getString("vname");
                // An empty uid or token fails the login before any prefs or cache field is
                // written.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    callback.onFail("服务端返回登录数据异常！");
                } else {
                    DeviceIdPrefs.setUid(c, uid);
                    DeviceIdPrefs.setUname(c, uname);
                    DeviceIdPrefs.setVname(c, vname);
                    DeviceIdPrefs.setToken(c, token);
                    // userInfo receives the uinfo string as it arrived, still encrypted, not
                    // uinfoJson.
                    AccountCache.clear();
                    AccountCache.uid = uid;
                    AccountCache.userName = uname;
                    AccountCache.displayName = vname;
                    AccountCache.token = token;
                    AccountCache.userInfo = uinfo;
                    //查询device标识符
                    if (!TextUtils.isEmpty(device)) {
                        try {
                            device = CryptoUtils.decrypt(c, device);
                            JSONObject object = new JSONObject(device);
                            String flag = JsonUtil.getChildString(object, "id");
                            // A matching fixed id sets the device flag, starts login again through
                            // SJoyMSDK and reports onSwitchPlatform. The return skips the dialog,
                            // the Bundle and onSuccess, and any other id clears the flag.
                            if ("JkRxRKO1".equals(flag)) {
                                DeviceIdPrefs.setDeviceFlag(c, true);
                                //切换之后登录
                                SJoyMSDK.getInstance().userLogin(c);
                                callback.onSwitchPlatform();
                                return;
                            } else {
                                DeviceIdPrefs.setDeviceFlag(c, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //显示登录弹窗
                    if (!TextUtils.isEmpty(dialog)) {
                        try {
                            JSONObject object = new JSONObject(dialog);
                            if (object.has("logined")) {
                                JSONObject logined_object = object.getJSONObject("logined");
                                if (logined_object != null) {
                                    String url = JsonUtil.getChildString(logined_object, "url");
                                    // State "1" becomes the boolean passed to openUrl. The
                                    // listener is empty, so the dialog does not hold back the
                                    // success callback.
                                    BrowserUtils.openUrl(c, "1".equals(JsonUtil.getChildString(logined_object, "state")), url, new DialogActions.Listener() {
                                        @Override
                                        public void onAction() {
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final Bundle loginBundle = new Bundle();
                    // Token and uid are read back from DeviceIdPrefs, so they reflect what was
                    // just stored. "data" carries the whole data section, not decrypted.
                    loginBundle.putString("token", DeviceIdPrefs.getToken(c));
                    loginBundle.putString("uid", DeviceIdPrefs.getUid(c));
                    loginBundle.putString("data", content);
                    //增加cch_data
                    if (!TextUtils.isEmpty(cch_data)) {
                        loginBundle.putString("cch_data", cch_data);
                    }

                    AppActiveHelper.checkActive(c, app_active, new AppActiveHelper.Callback() {
                        @Override
                        public void onActive() {
                            callback.onSuccess(loginBundle);
                        }
                    });
                }
            } else {
                callback.onFail(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventTracker.reportError(c, UrlConfig.channelLoginUrl);
            callback.onFail("login exception --> " + e.toString());
        }
    }
}
