/*
 * Runs the SDK start-up sequence, optionally behind a splash dialog: it fetches init settings,
 * then shows an update prompt and an init dialog and applies the configuration before telling the
 * InitListener it is done. requestInitData passes a response to handleInitData, which either
 * parses it at once or leaves parsing to the splash's onFinish after a minimum display time.
 * Parsing chains parseInitResponse, checkUpdate, handleInitDialog and applyInitConfig, each
 * calling the next only on success. A failed request is retried twice with growing delays before a
 * saved copy on disk is used. initStarted, firstInit, initData and splashShownTime are static, so
 * they are shared by every handle.
 */
package com.dalterio.msdk.handler;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.InitConfigStore;
import com.dalterio.module.config.OperationConfig;
import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.SdkSettings;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.constants.PrefKeys;
import com.dalterio.framework.log.Logger2;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.JsonUtil;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.DialogActions;
import com.dalterio.module.common.SplashDialog;
import com.dalterio.module.track.EventTracker;
import com.dalterio.module.update.UpdateActions;
import com.dalterio.module.update.UpdateDialog;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.adapter.MsdkManager;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.support.InitApi;
import com.dalterio.plugin.permission.RsdkPermissions;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitHandle {

    private static final String TAG = "SdkInitHandle";

    /**
     * Retries allowed after the first failure; with the delay rule in onInitError the waits are
     * 1000 ms and then 2000 ms.
     */
    private static final int MAX_RETRY = 2;
    /**
     * Minimum splash time in milliseconds, counted from splashShownTime, before a response may
     * dismiss it.
     */
    private static final int SPLASH_DURATION = 2000;
    /**
     * Makes the splash possible only on the first runInitFlow that gets past the appBean check,
     * whether or not a splash was actually shown.
     */
    public static boolean firstInit = true;
    /**
     * The last response body, kept static so the splash listener can parse it; an empty string
     * means no response has arrived.
     */
    private static String initData = "";
    /**
     * Stops runInitFlow from running twice; setInitStarted lets other code reset it.
     */
    private static boolean initStarted;

    /**
     * Stays 0 unless MsdkManager.resumed was true when the splash appeared. With 0, handleInitData
     * sees more than 2000 ms elapsed and dismisses at once.
     */
    public static long splashShownTime = 0;

    private Context context;

    /**
     * Counts failed requests for this handle only and is never reset.
     */
    private int retryCount = 0;

    private AppBean appBean;
    private MacBean macBean;

    private SplashDialog splashDialog;
    private SJoyMsdkCallback callback;
    /**
     * Runs delayed retries and splash dismissals on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private InitListener listener;

    public static void setInitStarted(boolean started) {
        initStarted = started;
    }

    public SdkInitHandle(Context context, AppBean appBean, MacBean macBean, SJoyMsdkCallback callback, InitListener listener) {
        this.context = context;
        this.appBean = appBean;
        this.macBean = macBean;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * Only marks the flow as started, checks appBean and shows the splash; it does not send the
     * request itself.
     */
    public void runInitFlow(boolean needShowSplash) {
        if (initStarted) return;
        initStarted = true;

        logInitMessage("dealInitFlow do. appKey --> " + DeviceIdPrefs.getAppKey(context));

        if (appBean == null) {
            logInitMessage("dealInitFlow, init fail. --> 初始化失败，请检查sjoys_app.ini相关配置！");
            callback.onInitFail("初始化失败，请检查sjoys_app.ini相关配置！");
            return;
        }

        // 有 splash需求，直接展示
        if (needShowSplash && firstInit) {
            showSplash();
        }
        firstInit = false;
    }

    /**
     * The splash needs macBean, a non-zero showSplash setting, and no record in DeviceIdPrefs that
     * it was already shown.
     */
    private boolean shouldShowSplash() {
        return macBean != null && macBean.getShowSplash() != 0 && !DeviceIdPrefs.isSplashShown(context);
    }

    private void dismissSplash() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    private void showSplash() {
        if (!shouldShowSplash()) {
            return;
        }
        // The dialog is built once per handle and reused, so later calls only show it again.
        if (splashDialog == null) {
            splashDialog = new SplashDialog(context, new SplashDialog.Listener() {
                @Override
                public void onFinish() {
                    // Parsing waits until the splash finishes. If the response has not arrived
                    // yet, initData is still "" and handleInitData parses the response when it
                    // comes, the splash being gone by then.
                    if (!TextUtils.isEmpty(initData)) {
                        parseInitResponse(initData);
                    }
                }
            });
        }
        try {
            if (!splashDialog.isShowing()) {
                splashDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log(TAG, e.toString());
        }

        if (MsdkManager.resumed) {
            splashShownTime = System.currentTimeMillis();
        }
    }

    /**
     * The retry Runnable calls this again; each attempt ends in handleInitData or onInitError.
     */
    public void requestInitData() {
        InitApi.fetchInit(context, new RSHttpCallback() {
            @Override
            public void onSuccess(String data) {
                handleInitData(data);
            }

            @Override
            public void onFail(int errorType, String msg) {
                onInitError(errorType, msg);
            }
        });
    }

    private void handleInitData(String data) {
        initData = data;

        // In this branch parsing is left to the splash's onFinish, and only the dismissal is
        // scheduled. Example: shown at 10000 ms and response at 10500 ms gives remaining = 2000 −
        // 500 = 1500 ms.
        if (shouldShowSplash() && splashDialog != null && splashDialog.isShowing()) {
            // 如果最小显示时间已经过去，立即关闭
            long now = System.currentTimeMillis();
            if (now - splashShownTime > SPLASH_DURATION) {
                dismissSplash();
            } else {
                // 否则定时关闭
                final long remaining = SPLASH_DURATION - (now - splashShownTime);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissSplash();
                    }
                }, remaining);
            }
        } else {
            // 没有 splash 需求时，直接解析
            parseInitResponse(initData);
        }
    }

    private void onInitError(int errorType, String msg) {
        // Example: the first failure sets retryCount to 1 and retries after 1000 ms, and the
        // second retries after 2000 ms. The third gives 3 > MAX_RETRY and falls through to the
        // saved file.
        retryCount++;
        if (retryCount <= MAX_RETRY) {
            logInitMessage("sdk init fail. do retry, retryTime --> " + retryCount);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInitData();
                }
            }, retryCount * 1000);
        } else {
            // 读取本地历史记录
            String localInitData = FileUtils.readText(context, "rsdk" + File.separator + "rsdk_init_data.txt");
            if (!TextUtils.isEmpty(localInitData)) {
                handleInitData(localInitData);
            } else {
                logInitMessage("sdk init fail. errorMsg --> can not read local init data.");
                // The next doInit builds a new handle, which would never dismiss this splash.
                // initData is cleared first, so that the dismissal parses no earlier response.
                initData = "";
                dismissSplash();
                callback.onInitFail("can not read local init data.");
            }
        }
    }

    private void parseInitResponse(String data) {
        if (TextUtils.isEmpty(data)) {// 初始化接口处的异常直接结束流程
            logInitMessage("sdk init fail. http content is null.");
            callback.onInitFail("http exception. http content is null.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String content = jsonObject.getString("data");
            String msg = jsonObject.getString("msg");
            // Any code other than 200 stops here with the server's msg. data and msg must still be
            // present, or the JSONException branch reports instead.
            if (code != 200) {
                logInitMessage("sdk init fail. server error, msg --> " + msg);
                callback.onInitFail("server error, msg --> " + msg);
                return;
            }
            JSONObject content_object = new JSONObject(content);
            checkUpdate(content_object);
        } catch (JSONException e) {
            e.printStackTrace();
            logInitMessage("sdk init fail. data parse exception --> " + e.toString());
            EventTracker.reportError(context, "https://api.example/sdk/v1/Init/_do");
            callback.onInitFail("data parse exception.");
        }
    }

    /**
     * An update dialog appears only when update_url is non-empty and FileUtils allows updates;
     * state "1" makes it forced. The chain then waits for onUpdate, hence the return, and without
     * a url it continues at once.
     */
    private void checkUpdate(final JSONObject object) {
        try {
            final JSONObject update_object = JsonUtil.getChildObject(object, "update");
            if (update_object != null) {
                String state = JsonUtil.getChildString(update_object, "state");
                String desc = JsonUtil.getChildString(update_object, "desc");
                String url = JsonUtil.getChildString(update_object, "update_url");

                if (!TextUtils.isEmpty(url) && FileUtils.isUpdateSupported(context)) {

                    // The toast is only a warning, and the update dialog is still shown without
                    // the permission.
                    if (FileUtils.needStoragePermission(context) &&
                            !RsdkPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ToastUtils.showShort(context, "请打开存储权限再更新");
                    }

                    if ("1".equals(state)) {// 强制更新

                        UpdateDialog.show(context, true, url, desc, new UpdateActions.Listener() {
                            @Override
                            public void onUpdate() {
                                handleInitDialog(object);
                            }
                        });
                    } else {
                        UpdateDialog.show(context, false, url, desc, new UpdateActions.Listener() {
                            @Override
                            public void onUpdate() {
                                handleInitDialog(object);
                            }
                        });
                    }
                    return;
                }
            }
            handleInitDialog(object);
        } catch (Exception e) {
            e.printStackTrace();
            logInitMessage("sdk init fail. update data parse exception --> " + e.toString());
            EventTracker.reportError(context, "https://api.example/sdk/v1/Init/_do");
            callback.onInitFail("update data parse exception.");
        }
    }

    private void handleInitDialog(JSONObject object) {
        try {
            JSONObject dialog_object = JsonUtil.getChildObject(object, "dialog");
            if (dialog_object != null) {
                JSONObject init_dialog_object = JsonUtil.getChildObject(dialog_object, "init");
                // Both the state and url keys must exist. State "1" becomes the boolean for
                // openUrl, and the empty listener lets the chain continue without waiting.
                if (init_dialog_object != null && init_dialog_object.has("state") && init_dialog_object.has("url")) {
                    String state = JsonUtil.getChildString(init_dialog_object, "state");
                    String url = JsonUtil.getChildString(init_dialog_object, "url");
                    BrowserUtils.openUrl(context, "1".equals(state), url, new DialogActions.Listener() {
                        @Override
                        public void onAction() {
                        }
                    });
                }
            }
            // Runs whether or not an init dialog was opened.
            applyInitConfig(object);
        } catch (JSONException e) {
            e.printStackTrace();
            logInitMessage("sdk init fail. init dialog data parse exception --> " + e.toString());
            EventTracker.reportError(context, "https://api.example/sdk/v1/Init/_do");
            callback.onInitFail("init dialog data parse exception.");
        }
    }

    private void applyInitConfig(JSONObject object) {
        // device 解析失败不影响后续初始化
        try {
            // Has its own try so a bad or undecryptable device section does not block the config
            // below. A matching fixed id sets the device flag and any other id clears it.
            if (object.has("device")) {
                String code = object.getString("device");
                String result = CryptoUtils.decrypt(context, code);
                JSONObject jsonObject = new JSONObject(result);
                String id = JsonUtil.getChildString(jsonObject, "id");
                if ("JkRxRKO1".equals(id)) {
                    DeviceIdPrefs.setDeviceFlag(context, true);
                } else {
                    DeviceIdPrefs.setDeviceFlag(context, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The whole data section is saved first. Each section below is optional and is applied
            // only when its key exists.
            InitConfigStore.save(object.toString(), context);

            if (object.has("web_page")) {
                WebPageConfig.applyConfig(object.getString("web_page"));
            }

            if (object.has("api")) {
                UrlConfig.applyConfig(object.getString("api"));
            }

            if (object.has(PrefKeys.SDK_FLOAT_SWITCH)) {
                SdkSettings.floatWindowSwitch = object.getString(PrefKeys.SDK_FLOAT_SWITCH);
            }

            if (object.has("oper_config")) OperationConfig.load(object.getString("oper_config"));

            if (object.has(PrefKeys.RSDK_AUTO_LOGIN_SUPPORT)) {
                // These switches are on only for the exact string "1"; any other value turns them
                // off.
                DeviceIdPrefs.setAutoLogin(context, "1".equals(object.getString(PrefKeys.RSDK_AUTO_LOGIN_SUPPORT)));
            }
            if (object.has("switch_mode")) DeviceIdPrefs.setSwitchMode(context, "1".equals(object.getString("switch_mode")));
            if (object.has("login_mode")) DeviceIdPrefs.setLoginMode(context, object.getString("login_mode"));
            if (object.has("account_type")) DeviceIdPrefs.setAccountType(context, object.getString("account_type"));

            // The splash is dismissed here on success, and in onInitError when the request
            // finally fails.
            dismissSplash();

            // Reached only when every config step succeeded; an exception in any of them reports
            // onInitFail instead.
            listener.onInitComplete();
        } catch (Exception e) {
            logInitMessage("sdk init fail. api data parse exception --> " + e.toString());
            EventTracker.reportError(context, "https://api.example/sdk/v1/Init/_do");
            callback.onInitFail("api data parse exception.");
        }
    }

    private void logInitMessage(String message) {
        Logger2.log(TAG, message);
    }

    public interface InitListener {
        void onInitComplete();
    }
}
