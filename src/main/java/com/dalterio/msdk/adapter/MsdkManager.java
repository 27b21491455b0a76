/*
 * Connects a game to a platform implementation obtained from SJoyMSDK.getPlatform, adding
 * debouncing, readiness checks, event tracking and debug confirmation dialogs around each call.
 * doInit loads the configs, registers a gyroscope listener and wraps the game's callback, and may
 * first show a notice; SdkInitHandle then runs the init flow and calls createPlatform, whose
 * platform.doInit reports back through the wrapped callback. That wrapper sets the static
 * initialized and loggedIn flags which gate most game-facing methods, and it runs any login or
 * switch that was queued while init was unfinished. Almost all platform calls are posted to a
 * main-looper Handler. Activity lifecycle events go first to an optional GameLifeCycleLike and
 * then to the platform once it exists.
 */
package com.dalterio.msdk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solrotra.sdk.libs.logger.AndroidLogAdapter;
import com.solrotra.sdk.libs.logger.Logger;
import com.solrotra.sdk.libs.logger.PrettyFormatStrategy;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.log.Logger2;
import com.dalterio.framework.net.HttpHelper;
import com.dalterio.framework.device.OaidListener;
import com.dalterio.framework.utils.AppInfoUtils;
import com.dalterio.framework.utils.CommonUtils;
import com.dalterio.framework.utils.JsonUtil;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.login.data.AccountCache;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.common.NoticeDialog;
import com.dalterio.module.online.OnLineService;
import com.dalterio.module.report.chat.ChatManager;
import com.dalterio.module.report.event.LevelUpManager;
import com.dalterio.module.report.event.RoleRenameManager;
import com.dalterio.module.sensor.SensorHelper;
import com.dalterio.module.track.EventTracker;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.googletranslate.GoogleTranslateManager;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.handler.SdkInitHandle;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MUmengConfig;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.MacConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.notice.NoticeApi;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.msdk.platform.api.GameLifeCycleLike;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;
import com.dalterio.open.common.SDCardUtils;
import com.dalterio.open.main.OpenHttpUtils;
import com.dalterio.plugin.permission.PermissionsManager;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MsdkManager implements SensorEventListener, MsdkInterface {

    /**
     * When true, initLogger turns logging on whatever the config and file switches say; it is
     * static, so it is shared by every instance.
     */
    private static boolean loggerEnabled;
    private Context context;
    private MacBean macConfig;
    /**
     * Public static copy of the context passed to doInit; doInit casts that context to Activity,
     * so it must be one.
     */
    public static Context appContext;
    private AppBean appConfig;
    private PlatformCore platform;
    private SJoyMsdkCallback msdkCallback;
    private PermissionsManager permissionsManager;
    private GameLifeCycleLike lifeCycleListener;
    /**
     * Set to true on every onResume; public and static, so other code can read it.
     */
    public static boolean resumed;
    private SdkInitHandle platformLoader;
    /**
     * Static flags shared by all instances: initialized is set by the wrapped init callbacks, and
     * loggedIn and loggedOut by the login, switch and logout callbacks. doInit resets all three to
     * false.
     */
    private static boolean initialized;
    private static boolean loggedIn;
    private static boolean loggedOut;
    /**
     * Queued requests: set when login or switch is called before the platform is ready, then run
     * and cleared by the wrapped onInitSuccess.
     */
    private static boolean pendingLogin;
    private static boolean pendingSwitch;
    private SensorHelper sensorHelper;
    /**
     * Tracks whether this object is registered with sensorHelper; each register and unregister
     * checks it first, so the listener is never added or removed twice through this class.
     */
    private static boolean sensorRegistered;
    private ConfirmDialog confirmDialog;
    /**
     * Last gyroscope snapshot as three formatted values joined by '|'; it keeps this placeholder
     * until the first snapshot is taken.
     */
    private String sensorInfo = "0.000000|0.000000|0.000000";
    /**
     * Set by doInit so that the next gyroscope event becomes the baseline for later snapshots.
     */
    private static boolean sensorBaselineNeeded;
    /**
     * Baseline gyroscope reading per axis; userSwitch's timer resets all three to zero after it
     * sends a snapshot.
     */
    private float lastSensorX = 0.0f;
    private float lastSensorY = 0.0f;
    private float lastSensorZ = 0.0f;
    private static final String TAG = "MsdkManager";
    /**
     * Bound to the main looper, so every posted platform call and dialog runs on the UI thread
     * whichever thread the game calls from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by userLogin and userSwitch; the next gyroscope event turns it back off after writing
     * sensorInfo.
     */
    private static boolean sensorSnapshotRequested;

    /**
     * SDK调用间隔时间，单位为毫秒(防止连击)
     */
    private int minCallIntervalMs = 300;

    /**
     * Time of the last accepted call per API, used for the minCallIntervalMs check; the starting 0
     * lets the first call through, because currentTimeMillis is far above 300.
     */
    private long lastInitTime = 0;
    private long lastLoginTime = 0;
    private long lastSwitchTime = 0;
    private long lastPayTime = 0;
    private long lastExitTime = 0;

    /**
     * Tag for the pretty-format log adapter added in configureLogger.
     */
    private static final String PLATFORM_TAG = "LorveRen";

    public MsdkManager() {

    }

    /**
     * A null listener leaves the field null, and every lifecycle method then skips forwarding to
     * it.
     */
    public MsdkManager(GameLifeCycleLike lifeCycleListener) {
        if (lifeCycleListener != null) {
            this.lifeCycleListener = lifeCycleListener;
        }
    }

    /**
     * Runs once per game start: records the context, registers for the gyroscope, loads app, mac
     * and Umeng configs, sets up logging and HTTP, clears the stored session and resets the flags.
     * After the 300 ms call check it forwards onCreate and then either starts init directly or
     * goes through the notice.
     */
    @Override
    public void doInit(Context context, String gameOrientation, SJoyMsdkCallback callback) {
        this.context = context;
        MsdkManager.appContext = context;
        // The permission manager exists only when the check is enabled; its grant listener is what
        // calls finishInit after permissions requested in startInitFlow are granted.
        if (CommonUtils.isPermissionCheckEnabled(this.context)) {
            permissionsManager = new PermissionsManager((Activity) this.context);
            permissionsManager.setPermissionListener(new PermissionsManager.PermissionListerner() {
                @Override
                public void grantSuccess() {
                    finishInit();
                }
            });
        }
        // The gyroscope listener is registered before the configs load, so readings start arriving
        // as early as possible for the baseline.
        sensorHelper = new SensorHelper();
        sensorHelper.init(context);
        logDebug("init sensor regist.");
        sensorHelper.register(this);
        sensorRegistered = true;
        appConfig = MAppConfig.initConfig(this.context);
        macConfig = MacConfig.initConfig(this.context);
        MUmengConfig.initPlatformUmengConfig(this.context);
        initLogger();
        OpenHttpUtils.getInstance().init(((Activity) context).getApplication());
        // Stored session values are wiped before the flags are reset, so no earlier login survives
        // a new doInit.
        clearCachedState();
        initialized = false;
        loggedIn = false;
        loggedOut = false;
        DeviceIdPrefs.setGameOrientation(this.context, gameOrientation);
        // msdkCallback is replaced here, before the interval check, so later methods always work
        // against the wrapper once doInit has run.
        wrapCallback(callback);
        // Everything above has already run when this check fails. The game's own callback is
        // called here, not the wrapper, so no error_init event is tracked. Example: a first call
        // at t=10000 stores 10000; a second at t=10200 gives 200 < 300 and fails.
        if (System.currentTimeMillis() - lastInitTime < minCallIntervalMs) {
            callback.onInitFail("init fail. api call fast.");
            return;
        }
        lastInitTime = System.currentTimeMillis();
        // Asks onSensorChanged to take the next gyroscope reading as the new baseline.
        sensorBaselineNeeded = true;
        if (lifeCycleListener != null) {
            lifeCycleListener.onCreate(context);
        }
        // Platforms other than the one this check detects skip the notice completely.
        if (!PlatformHelper.isLorveRenPlatform(this.context)) {
            startInitFlow();
            return;
        }
        // On the LorveRen platform, init waits until the notice has been confirmed once. The flag is
        // persisted, so later launches skip the notice.
        if (DeviceIdPrefs.isNoticeConfirmed(this.context)) {
            startInitFlow();
        } else {
            fetchAndShowNotice();
        }
    }

    /**
     * Creates the loader with the wrapped callback; when the loader reports that init is complete,
     * createPlatform builds the platform and starts its init.
     */
    private void startInitFlow() {
        platformLoader = new SdkInitHandle(context, appConfig, macConfig, msdkCallback, new SdkInitHandle.InitListener() {
            @Override
            public void onInitComplete() {
                createPlatform();
            }
        });
        // restartInit later calls runInitFlow again on this same loader with false.
        platformLoader.runInitFlow(true);
        // Permissions are requested only when the check is enabled, they are missing, and this is
        // the LorveRen platform or the game id is in the permission list. Otherwise init finishes at
        // once. After a grant, the listener set in doInit calls finishInit.
        if (CommonUtils.isPermissionCheckEnabled(context)
                && !PermissionsManager.hasPermissions(context)
                && (PlatformHelper.isLorveRenPlatform(context)
                || AppInfoUtils.getPermissionGameIds(context).contains(DeviceIdPrefs.getGameId(context)))) {
            PermissionsManager.requestPermission(context);
        } else {
            // finishInit relies on platformLoader, which was assigned a few lines above.
            finishInit();
        }
    }

    /**
     * Fetches the notice at most twice, 2000 ms apart. In each outcome that gets a reply with
     * state 1, or two failures, init waits for the user to confirm a dialog; other states and
     * non-JSON replies start init at once.
     */
    private void fetchAndShowNotice() {
        NoticeApi.fetchNotice(context, new RSHttpCallback() {
            @Override
            public void onSuccess(final String data) {
                // The HTTP callback may run off the UI thread, so the dialog work is posted to
                // mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both responses carry state under "data". State 1 shows the notice,
                            // and init starts only after it is confirmed. Any other state, or a
                            // reply that is not JSON, starts init directly.
                            int state = JsonUtil.getInt(JsonUtil.getJson(new JSONObject(data), "data"), "state");
                            if (state == 1) {
                                // The dialog receives the whole raw response string, not only the
                                // data object.
                                new NoticeDialog(context, data).setOnConfirmListener(new NoticeDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The flag is stored before init starts, so every later
                                        // doInit takes the direct path.
                                        DeviceIdPrefs.setNoticeConfirmed(context, true);
                                        startInitFlow();
                                    }
                                }).showAnim(new BounceBottomEnter())
                                        .dismissAnim(new ZoomOutExit())
                                        .dimEnabled(true)
                                        .show();
                            } else {
                                startInitFlow();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            startInitFlow();
                        }
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // 首次请求失败，延迟2秒后重试一次
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoticeApi.fetchNotice(context, new RSHttpCallback() {
                            @Override
                            public void onSuccess(final String data) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Same handling as the first attempt: state 1 shows
                                            // the notice, anything else or a JSON error starts
                                            // init.
                                            JSONObject object = new JSONObject(data);
                                            int state = JsonUtil.getInt(JsonUtil.getJson(object, "data"), "state");
                                            if (state == 1) {
                                                new NoticeDialog(context, data).setOnConfirmListener(new NoticeDialog.OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        DeviceIdPrefs.setNoticeConfirmed(context, true);
                                                        startInitFlow();
                                                    }
                                                }).showAnim(new BounceBottomEnter())
                                                        .dismissAnim(new ZoomOutExit())
                                                        .dimEnabled(true)
                                                        .show();
                                            } else {
                                                startInitFlow();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            startInitFlow();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                // After the second failure there is no response to show, so the
                                // dialog is built from the context alone; confirming it still
                                // starts init and stores the flag.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new NoticeDialog(context).setOnConfirmListener(new NoticeDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                DeviceIdPrefs.setNoticeConfirmed(context, true);
                                                startInitFlow();
                                            }
                                        }).showAnim(new BounceBottomEnter())
                                                .dismissAnim(new ZoomOutExit())
                                                .dimEnabled(true)
                                                .show();
                                    }
                                });
                            }
                        });
                    }
                }, 2000);
            }
        });
    }

    /**
     * Sets up the event tracker, gives it an OAID value, records the init event and asks the
     * loader for init data. It is called from startInitFlow or from the permission grant listener,
     * both of which come after platformLoader is assigned; called earlier it would throw
     * NullPointerException.
     */
    public void finishInit() {
        EventTracker.init(context);
        boolean isOaidSupported = false;
        // The OAID lookup is only tried on Android 5.0 (API 21) and up; on older devices the flag
        // stays false and an empty OAID is set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                OaidListener oaidListener = new OaidListener(new OaidListener.OaidCallback() {
                    @Override
                    public void onOaidReceived(String oaid) {
                        try {
                            // A null or empty OAID is stored as an empty string, so the tracker
                            // never receives null from this callback.
                            if (TextUtils.isEmpty(oaid)) {
                                oaid = "";
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            oaid = "";
                        }
                        EventTracker.setOaid(context, oaid);
                    }
                });
                // Any Throwable from creating or querying the listener leaves isOaidSupported
                // false, which triggers the empty-OAID fallback below.
                isOaidSupported = oaidListener.isDeviceSupported(context);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Unsupported devices get an empty OAID immediately instead of waiting for a callback.
        if (!isOaidSupported) {
            EventTracker.setOaid(context, "");
        }
        EventTracker.trackEvent(context, "init");
        platformLoader.requestInitData();
    }

    /**
     * Starts a gyroscope snapshot, sends it after 200 ms if the sensor is still registered, and
     * logs in. If a logout has happened, it goes through userSwitch instead.
     */
    @Override
    public void userLogin(final Context context) {
        logDebug("userLogin do.");
        sensorSnapshotRequested = true;
        // Each call creates a Timer with its own thread; cancel after the single run lets that
        // thread end. If no gyroscope event arrives within 200 ms, the previous sensorInfo is
        // sent.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logDebug("timer do.");
                if (MsdkManager.sensorRegistered) {
                    EventTracker.trackSensorInfo(context, sensorInfo);
                }
                timer.cancel();

            }
        }, 200);
        // After onLogoutSuccess, loggedOut is true, so login goes through userSwitch with its own
        // interval check and switch callbacks.
        if (loggedOut) {
            userSwitch(context);
        } else {
            // The login event is tracked before the interval check, so calls that are then
            // rejected are still counted.
            EventTracker.trackEvent(context, "login");
            if (System.currentTimeMillis() - lastLoginTime < minCallIntervalMs) {
                if (msdkCallback != null) {
                    msdkCallback.onLoginFail("login fail. api call fast.");
                }
                return;
            }
            lastLoginTime = System.currentTimeMillis();
            // Not ready: the login is queued and init is run again; the wrapped onInitSuccess
            // posts it later. lastLoginTime is already updated at this point.
            if (!isPlatformReady()) {
                pendingLogin = true;
                restartInit();
                return;
            }
            postLogin(context);
        }
    }

    /**
     * Reached only after isPlatformReady passed or from the wrapped onInitSuccess, which is where
     * the platform is expected to exist.
     */
    private void postLogin(final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.userLogin(context);
            }
        });
    }

    /**
     * Same flow as userLogin, with its own interval timestamp, switch failure callback and
     * pendingSwitch queue; it still tracks the event as login.
     */
    @Override
    public void userSwitch(final Context context) {
        logDebug("userSwitch do.");
        sensorSnapshotRequested = true;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logDebug("timer do.");
                if (MsdkManager.sensorRegistered) {
                    EventTracker.trackSensorInfo(context, sensorInfo);
                    // After sending, the baseline is set to zero, so any later snapshot is
                    // computed against zero rather than the first reading after doInit.
                    lastSensorX = 0.0f;
                    lastSensorY = 0.0f;
                    lastSensorZ = 0.0f;
                }
                timer.cancel();
            }
        }, 200);
        EventTracker.trackEvent(context, "login");
        if (System.currentTimeMillis() - lastSwitchTime < minCallIntervalMs) {
            if (msdkCallback != null) {
                msdkCallback.onUserSwitchFail("user switch fail. api call fast.");
            }
            return;
        }
        lastSwitchTime = System.currentTimeMillis();
        // When init is unfinished, the switch waits in pendingSwitch; if a login was also queued,
        // onInitSuccess runs only the login.
        if (!isPlatformReady()) {
            pendingSwitch = true;
            restartInit();
            return;
        }
        postSwitch(context);
    }

    private void postSwitch(final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.userSwitch(context);
            }
        });
    }

    /**
     * Rejects payment with a not-logged-in message unless the platform is ready and a login has
     * succeeded. Only then is the interval checked, so rejected calls never update lastPayTime.
     * The actual pay goes through confirmPay on the main thread.
     */
    @Override
    public void userPay(final Context context, final HashMap<String, String> params) {
        logDebug("userPay do.");
        EventTracker.trackEvent(context, "pay");
        if (!isPlatformReady() || !loggedIn) {
            if (msdkCallback != null) {
                msdkCallback.onPayFail("支付失败，用户未登录！");
            }
            return;
        }
        if (System.currentTimeMillis() - lastPayTime < minCallIntervalMs) {
            msdkCallback.onPayFail("pay fail. api call fast.");
            return;
        }
        lastPayTime = System.currentTimeMillis();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.confirmPay(context, params);
            }
        });
    }

    /**
     * Like the other role and info reporters, it drops the call silently when the platform is not
     * ready or no one is logged in. In debug builds the parameters are shown in a confirm dialog
     * first, and cancelling drops the report.
     */
    @Override
    public void roleCreate(final HashMap<String, String> params) {
        logDebug("roleCreate do. infos --> " + CommonUtils.mapToString(params));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        if (appConfig.isDebug()) {
            showParamConfirmDialog("roleCreate", params, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    postRoleCreate(params);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            postRoleCreate(params);
        }
    }

    private void postRoleCreate(final HashMap<String, String> params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleCreate(params);
            }
        });
    }

    /**
     * Same gate and debug confirmation as roleCreate, then forwards to platform.roleEnterGame on
     * the main thread.
     */
    @Override
    public void roleEnterGame(final HashMap<String, String> params) {
        logDebug("roleEnterGame do. infos --> " + CommonUtils.mapToString(params));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        if (appConfig.isDebug()) {
            showParamConfirmDialog("roleEnterGame", params, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    postRoleEnterGame(params);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            postRoleEnterGame(params);
        }
    }

    private void postRoleEnterGame(final HashMap<String, String> params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleEnterGame(params);
            }
        });
    }

    /**
     * Same gate and debug confirmation as roleCreate; the posted step also reports a level-up when
     * the needed keys are present.
     */
    @Override
    public void roleUpgrade(final HashMap<String, String> params) {
        logDebug("roleUpgrade do. infos --> " + CommonUtils.mapToString(params));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        if (appConfig.isDebug()) {
            showParamConfirmDialog("roleUpgrade", params, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    postRoleUpgrade(params);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            postRoleUpgrade(params);
        }
    }

    private void postRoleUpgrade(final HashMap<String, String> params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The platform always receives the upgrade first; a level-up report is also sent
                // only when roleLevel and timeLevelUp are both non-empty. Exceptions are caught so
                // a failing report does not escape the main-thread runnable.
                platform.roleUpgrade(params);
                try {
                    String roleLevel = params.get("roleLevel");
                    String timeLevelUp = params.get("timeLevelUp");
                    if (!TextUtils.isEmpty(roleLevel) && !TextUtils.isEmpty(timeLevelUp)) {
                        LevelUpManager.getInstance(context).reportLevelUp(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same gate and debug confirmation as roleCreate; the posted step may also send a rename
     * report.
     */
    @Override
    public void roleUpdate(final HashMap<String, String> params) {
        logDebug("roleUpdate do. infos --> " + CommonUtils.mapToString(params));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        if (appConfig.isDebug()) {
            showParamConfirmDialog("roleUpdate", params, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    postRoleUpdate(params);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            postRoleUpdate(params);
        }
    }

    private void postRoleUpdate(final HashMap<String, String> params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any update with a non-empty roleName is also sent as a rename report, and
                // exceptions from it are caught and printed.
                platform.roleUpdate(params);
                try {
                    String roleName = params.get("roleName");
                    if (!TextUtils.isEmpty(roleName)) {
                        RoleRenameManager.getInstance(context).sendRoleRename(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same gate as the role methods; in debug builds the dialog title includes the type, for
     * example "submitExtendsInfo : guild".
     */
    @Override
    public void submitExtendsInfo(final String type, final HashMap<String, String> infos) {
        logDebug("submitExtendsInfo do. type --> " + type + " infos --> " + infos);
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        if (appConfig.isDebug()) {
            showParamConfirmDialog("submitExtendsInfo : " + type, infos, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    postExtendsInfo(type, infos);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            postExtendsInfo(type, infos);
        }
    }

    private void postExtendsInfo(final String type, final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.submitExtendsInfo(type, infos);
            }
        });
    }

    /**
     * Needs only a ready platform, not a login. bundle.toString() runs before the check, so a null
     * bundle throws even when the call would be dropped.
     */
    @Override
    public void callExtendsAPI(final Bundle bundle) {
        logDebug("callExtendsAPI do. bundle --> " + bundle.toString());
        if (!isPlatformReady()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.callExtendsAPI(bundle);
            }
        });
    }

    /**
     * Needs both a ready platform and a login; otherwise nothing happens and nothing is reported
     * back.
     */
    @Override
    public void openSdkCustomerService(final Context context) {
        logDebug("openSdkCustomerServer do.");
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.openSdkCustomerService(context);
            }
        });
    }

    /**
     * Needs only a ready platform; no login is required to open a web page.
     */
    @Override
    public void openSdkWebPage(final Context context, final String targetUrl, final String type) {
        logDebug("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);
        if (!isPlatformReady()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.openSdkWebPage(context, targetUrl, type);
            }
        });
    }

    /**
     * Calls GoogleTranslateManager directly rather than the platform, but still only once the
     * platform is ready; before that the listener is never called.
     */
    public void googleTranslate2(final String text, final String hl, final String tl, final GoogleTranslateListener listener) {
        if (!isPlatformReady()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleTranslateManager.getInstance().googleTranslate(text, hl, tl, listener);
            }
        });

    }

    /**
     * Same readiness rule as googleTranslate2; the detection runs on the main thread.
     */
    public void googleDetectLanguage2(final String text, final GoogleTranslateListener listener) {
        if (!isPlatformReady()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleTranslateManager.getInstance().googleDetectLanguage(text, listener);

            }
        });
    }

    /**
     * Same readiness rule as googleTranslate2; when not ready, the listener receives nothing.
     */
    public void googleCheckSupportLanguage2(final String text, final String tl, final GoogleTranslateListener listener) {
        if (!isPlatformReady()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleTranslateManager.getInstance().googleCheckSupportLanguage(text, tl, listener);
            }
        });
    }


    /**
     * Exits through the platform when it is ready, otherwise through a local confirm dialog.
     * Before doInit, msdkCallback is null and the call does nothing. Readiness is checked inside
     * the posted runnable, so the state at run time decides.
     */
    @Override
    public void doExitGame(final Context context) {
        logDebug("doExitGame do.");
        if (msdkCallback == null) {
            return;
        }
        if (System.currentTimeMillis() - lastExitTime < minCallIntervalMs) {
            msdkCallback.onExitGameFail();
            return;
        }
        lastExitTime = System.currentTimeMillis();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlatformReady()) {
                    platform.doExitGame(context);
                } else {
                    showExitDialog();
                }
            }
        });
    }

    /**
     * Lifecycle methods forward to the game listener first and then to the platform; before
     * createPlatform runs, only the listener receives them.
     */
    @Override
    public void onStart() {
        logDebug("onStart do.");
        if (lifeCycleListener != null) {
            lifeCycleListener.onStart(context);
        }
        if (platform != null) {
            platform.onStart();
        }
    }

    @Override
    public void onRestart() {
        logDebug("onRestart do.");
        if (lifeCycleListener != null) {
            lifeCycleListener.onReStart(context);
        }
        if (platform != null) {
            platform.onRestart();
        }
    }

    /**
     * Besides forwarding, onResume records the splash timestamp, sets the online ping type to 1,
     * and re-registers the gyroscope only while no one is logged in.
     */
    @Override
    public void onResume() {
        resumed = true;
        SdkInitHandle.splashShownTime = System.currentTimeMillis();
        logDebug("onResume do.");
        OnLineService.PING_MSG = "{\"action\":\"ping\",\"type\":\"1\"}";
        // Once a login has succeeded, the gyroscope stays off after later resumes.
        if (sensorHelper != null && !sensorRegistered && !loggedIn) {
            logDebug("onResume sensor regist.");
            sensorRegistered = true;
            sensorHelper.register(this);
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onResume(context);
        }
        if (platform != null) {
            platform.onResume();
        }
    }

    @Override
    public void onPause() {
        logDebug("onPause do.");
        if (lifeCycleListener != null) {
            lifeCycleListener.onPause(context);
        }
        if (platform != null) {
            platform.onPause();
        }
    }

    /**
     * Sets the online ping type to 2 and releases the gyroscope while the activity is stopped.
     */
    @Override
    public void onStop() {
        logDebug("onStop do.");
        OnLineService.PING_MSG = "{\"action\":\"ping\",\"type\":\"2\"}";
        if (sensorHelper != null && sensorRegistered) {
            logDebug("onStop sensor unregist.");
            sensorRegistered = false;
            sensorHelper.unregister(this);
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onStop(context);
        }
        if (platform != null) {
            platform.onStop();
        }
    }

    /**
     * Resets the static SdkInitHandle.firstInit to true; being static, it outlives this activity
     * within the process.
     */
    @Override
    public void onDestroy() {
        logDebug("onDestroy do.");
        if (lifeCycleListener != null) {
            lifeCycleListener.onDestroy(context);
        }
        if (platform != null) {
            platform.onDestroy();
        }
        SdkInitHandle.firstInit = true;
        if (PlatformHelper.isLorveRenPlatform(context)) {
            // UMShareAPI is used only on the LorveRen platform, so it is released only there.
            UMShareAPI.get(context).release();
        }
    }

    /**
     * A result with request code 8881234 finishes the activity and ends the process with status 1,
     * so nothing below runs for it. Other results are forwarded to the listener, the platform, the
     * permission manager and, on one platform, UMShareAPI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8881234) {
            if (context == null) {
                System.exit(1);
                return;
            }
            ((Activity) context).finish();
            System.exit(1);
        }
        // Before doInit has stored a context, nothing is forwarded.
        if (context == null) {
            return;
        }
        logDebug("onActivityResult do. requestCode --> " + requestCode + " resultCode --> " + resultCode);
        if (lifeCycleListener != null) {
            lifeCycleListener.onActivityResult(context, requestCode, resultCode, data);
        }

        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
        // The permission manager only exists when the check was enabled at doInit.
        if (CommonUtils.isPermissionCheckEnabled(context) && permissionsManager != null) {
            permissionsManager.onActivityResult(requestCode, resultCode, data);
        }
        if (PlatformHelper.isLorveRenPlatform(context)) {
            UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        logDebug("onNewIntent do.");
        if (lifeCycleListener != null) {
            lifeCycleListener.onNewIntent(context, intent);
        }
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    /**
     * Forwarded as mOnConfigurationChanged, the listener's name for this event.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logDebug("onConfigurationChanged do.");
        if (lifeCycleListener != null) {
            lifeCycleListener.mOnConfigurationChanged(context, newConfig);
        }
        if (platform != null) {
            platform.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Permission results go to the listener, the platform and the permission manager; the
     * manager's listener set in doInit is what calls finishInit after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logDebug("onRequestPermissionsResult do.");
        if (lifeCycleListener != null) {
            lifeCycleListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (platform != null) {
            platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (CommonUtils.isPermissionCheckEnabled(context) && permissionsManager != null) {
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Blanks every stored session field and the in-memory AccountCache, so getUserUid and the
     * stored login state start empty on each doInit.
     */
    private void clearCachedState() {
        DeviceIdPrefs.setSessionToken(context, "");
        DeviceIdPrefs.setSessionUid(context, "");
        DeviceIdPrefs.setSessionUserName(context, "");
        DeviceIdPrefs.setSessionKey(context, "");
        DeviceIdPrefs.setSessionLoggedIn(context, false);
        DeviceIdPrefs.setSessionExtra(context, "");
        AccountCache.clear();
    }

    private void logDebug(String message) {
        Logger2.debug(TAG, message);
    }

    /**
     * Used when exit is requested before the platform is ready. The dialog cannot be cancelled, so
     * the user must pick: yes reports onExitGameSuccess, cancel reports onExitGameFail, both
     * through the wrapper.
     */
    private void showExitDialog() {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("您确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (msdkCallback != null) {
                            msdkCallback.onExitGameSuccess();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (msdkCallback != null) {
                    msdkCallback.onExitGameFail();
                }
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Keeps a single dialog per instance, created with the context at first use. A dialog already
     * on screen is dismissed and its text and listener are replaced by the new request's.
     */
    private void showConfirmDialog(String text, ConfirmDialog.ConfirmListener listener) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, text, listener)
                    .showAnim(new BounceBottomEnter())
                    .dismissAnim(new ZoomOutExit())
                    .dimEnabled(true);
        } else {
            confirmDialog.setContent(text, listener);
        }
        confirmDialog.show();
    }

    /**
     * Example: tag roleCreate with {roleId=1} gives a dashed line, a please-check prompt, the API
     * name roleCreate, the line roleId --> 1 and a closing dashed line. HashMap order decides the
     * order of the entries.
     */
    private void showParamConfirmDialog(String tag, HashMap<String, String> map, ConfirmDialog.ConfirmListener listener) {
        StringBuilder builder = new StringBuilder();
        builder.append("- - - - - - - - - - - - - - - - - -\n")
                .append("请检查以下数据是否正确:\n")
                .append("调用接口：" + tag + "\n");
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.append(entry.getKey() + " --> " + entry.getValue() + "\n");
            }
        }
        builder.append("- - - - - - - - - - - - - - - - - -");
        showConfirmDialog(builder.toString(), listener);
    }

    /**
     * Public; in debug builds it shows an order summary for confirmation, and cancelling reports
     * onPayFail("pay_cancel"). Otherwise it goes straight to doPay. The fields read here are used
     * only for that summary.
     */
    public void confirmPay(final Context context, final HashMap<String, String> params) {
        String money = params.get("money");
        String orderId = params.get("order_no");
        String orderDesc = params.get("order_name");
        String orderExt = params.get("order_ext");
        String roleId = params.get("role_id");
        String roleName = params.get("role_name");
        String roleLevel = params.get("role_level");
        String serverId = params.get("server_id");
        String serverName = params.get("server_name");

        if (appConfig.isDebug()) {
            StringBuilder builder = new StringBuilder();
            // Example line: a money value of 6 shows as the amount label followed by 6 and the
            // yuan unit.
            builder.append("充值金额：" + money + "元\n")
                    .append("订单单号：" + orderId + "\n")
                    .append("商品名称：" + orderDesc + "\n")
                    .append("拓展数据：" + orderExt + "\n")
                    .append("角色ID：" + roleId + "\n")
                    .append("角色名称：" + roleName + "\n")
                    .append("角色等级：" + roleLevel + "\n")
                    .append("服务器ID：" + serverId + "\n")
                    .append("服务器名：" + serverName + "\n");
            showConfirmDialog(builder.toString(), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    doPay(context, params);
                }

                @Override
                public void onCancel() {
                    msdkCallback.onPayFail("pay_cancel");
                }
            });
        } else {
            doPay(context, params);
        }
    }

    /**
     * Requires eight non-empty keys; order_ext may be empty or missing. Any other missing key
     * reports a parameters-empty pay failure. The platform receives this.context, not the context
     * argument, and no pay happens while the platform is null.
     */
    private void doPay(final Context context, final HashMap<String, String> params) {
        String money = params.get("money");
        String orderId = params.get("order_no");
        String orderDesc = params.get("order_name");
        String roleId = params.get("role_id");
        String roleName = params.get("role_name");
        String roleLevel = params.get("role_level");
        String serverId = params.get("server_id");
        String serverName = params.get("server_name");
        if (!TextUtils.isEmpty(money) && !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(orderDesc)
                && !TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(roleName)
                && !TextUtils.isEmpty(roleLevel) && !TextUtils.isEmpty(serverId)
                && !TextUtils.isEmpty(serverName)) {
            if (platform != null) {
                platform.userPay(MsdkManager.this.context, params);
            }
        } else {
            msdkCallback.onPayFail("支付参数为空");
        }
    }

    /**
     * Logging is on if any of three switches is on: the static loggerEnabled, the mac config's
     * logger switch equal to 1, or loggerSwitch=1 in an optional file on the SD card. It needs
     * macConfig, which doInit loads just before calling this.
     */
    private void initLogger() {
        int status = 0;
        String sdCardPath = SDCardUtils.getSDCardPath();
        if (!TextUtils.isEmpty(sdCardPath)) {
            File file = new File(sdCardPath + "LorveRen_Logger.ini");//存储文件位置
            try {
                if (file.exists()) {//判断文件是否存在
                    FileInputStream fis = new FileInputStream(file);
                    Properties prop = new Properties();
                    try {
                        prop.load(fis);
                    } finally {
                        fis.close();
                    }
                    // A missing key makes getProperty return null, and parseInt then throws; the
                    // catch below treats that, and any read error, as status 0.
                    status = Integer.parseInt(prop.getProperty("loggerSwitch"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
        }
        // Example: a file with loggerSwitch=1 turns logging on even when the mac config switch is
        // 0.
        if (!MsdkManager.loggerEnabled && macConfig.getLoggerSwitch() != 1 && status != 1) {
            configureLogger(false);
            HttpHelper.setDebug(false);
        } else {
            configureLogger(true);
            HttpHelper.setDebug(true);
        }
    }

    /**
     * Passing false adds nothing and removes no adapter already added; true adds an adapter
     * showing thread info and five method frames under PLATFORM_TAG.
     */
    private void configureLogger(boolean enable) {
        if (enable) {
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(true)
                    .methodCount(5)
                    .tag(PLATFORM_TAG)
                    .build();
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        }
    }

    /**
     * Called from the init listener; the platform gets the mac config and the orientation stored
     * by doInit, and reports its init result through the wrapped callback, which is what sets
     * initialized.
     */
    private synchronized void createPlatform() {
        platform = SJoyMSDK.getPlatform();
        platform.setPlatformConfig(macConfig);
        platform.doInit(context, DeviceIdPrefs.getGameOrientation(context), msdkCallback);
    }

    /**
     * The platform can exist before its init succeeds, so both conditions are needed.
     */
    private boolean isPlatformReady() {
        return initialized && platform != null;
    }

    /**
     * This does nothing when platformLoader is null, which happens while the LorveRen notice has not
     * been confirmed yet. In that case a pending login or switch waits for the normal init path.
     */
    private void restartInit() {
        logDebug("SDK未初始化，正在重新初始化！");
        if (platformLoader != null) {
            platformLoader.runInitFlow(false);
        }
    }

    /**
     * Wraps the game's callback so that each result first updates the static flags, tracks an
     * event or error, and handles the sensor, before reaching the game. It is rebuilt on each
     * doInit.
     */
    private void wrapCallback(final SJoyMsdkCallback callback) {
        msdkCallback = new SJoyMsdkCallback() {
            @Override
            public void onInitSuccess() {
                // Flags are set before the game's callback runs, so a login the game makes from
                // onInitSuccess passes isPlatformReady.
                MsdkManager.initialized = true;
                // The init-started marker is cleared on success and on failure alike.
                SdkInitHandle.setInitStarted(false);
                EventTracker.trackEvent(context, "init_success");
                callback.onInitSuccess();
                // If both a login and a switch were queued, only the login runs; both flags are
                // then cleared.
                if (pendingLogin) {
                    postLogin(context);
                } else if (pendingSwitch) {
                    postSwitch(context);
                }
                pendingLogin = false;
                pendingSwitch = false;
            }

            @Override
            public void onInitFail(String message) {
                MsdkManager.initialized = false;
                SdkInitHandle.setInitStarted(false);
                EventTracker.trackError(context, "error_init", message);
                callback.onInitFail(message);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                // A successful login clears loggedOut, so the next userLogin is a plain login
                // again, and the gyroscope is released for good; onResume will not re-register it
                // while loggedIn is true.
                loggedIn = true;
                loggedOut = false;
                if (sensorHelper != null && sensorRegistered) {
                    logDebug("onLoginSuccess sensor unregist.");
                    sensorRegistered = false;
                    sensorHelper.unregister(MsdkManager.this);
                }
                EventTracker.trackEvent(context, "login_success");
                callback.onLoginSuccess(bundle);
            }

            @Override
            public void onLoginFail(String message) {
                EventTracker.trackError(context, "error_loin", message);
                callback.onLoginFail(message);
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                // A successful switch counts as a login: same flags, sensor release and
                // login_success event.
                loggedIn = true;
                loggedOut = false;
                if (sensorHelper != null && sensorRegistered) {
                    logDebug("onLoginSuccess sensor unregist.");
                    sensorRegistered = false;
                    sensorHelper.unregister(MsdkManager.this);
                }

                EventTracker.trackEvent(context, "login_success");
                callback.onUserSwitchSuccess(bundle);
            }

            @Override
            public void onUserSwitchFail(String message) {
                EventTracker.trackError(context, "error_switch", message);
                callback.onUserSwitchFail(message);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                callback.onPaySuccess(bundle);
            }

            @Override
            public void onPayFail(String message) {
                EventTracker.trackError(context, "error_pay", message);
                callback.onPayFail(message);
            }

            @Override
            public void onLogoutSuccess() {
                // Setting loggedOut makes the next userLogin go through userSwitch.
                loggedIn = false;
                loggedOut = true;
                callback.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String message) {
                callback.onLogoutFail(message);
            }

            @Override
            public void onExitGameSuccess() {
                // The logout event is tracked only when exiting while no one is logged in.
                if (!loggedIn) {
                    EventTracker.trackEvent(context, "logout");
                }
                callback.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                callback.onExitGameFail();
            }
        };
    }

    /**
     * Uses gyroscope events only. The first one after doInit becomes the baseline; when a login or
     * switch asks for a snapshot, the next event writes each axis, combined with its baseline
     * through CommonUtils.subtract and formatDecimal, into sensorInfo.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        float x = values[0];
        float y = values[1];
        float z = values[2];
        if (sensorBaselineNeeded) {
            lastSensorX = x;
            lastSensorY = y;
            lastSensorZ = z;
            sensorBaselineNeeded = false;
        }
        // One snapshot per request: the flag is cleared here, so later events leave sensorInfo
        // unchanged until the next login or switch.
        if (sensorSnapshotRequested) {
            sensorInfo = CommonUtils.formatDecimal(CommonUtils.subtract(lastSensorX, x))
                    + "|" + CommonUtils.formatDecimal(CommonUtils.subtract(lastSensorY, y))
                    + "|" + CommonUtils.formatDecimal(CommonUtils.subtract(lastSensorZ, z));
            sensorSnapshotRequested = false;
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Dropped without notice if the platform has not been created yet.
     */
    public void setScreenCapture(ScreenCaptureDrawable capture) {
        if (platform != null) {
            platform.setScreenCaptureDrawable(capture);
        }
    }

    /**
     * Returns the cached uid only when ready and logged in. In every other case, including an
     * exception, it logs and returns an empty string.
     */
    public String getUserUid() {
        if (isPlatformReady() && loggedIn) {
            try {
                return AccountCache.uid;
            } catch (Exception e) {
                logDebug("无法获取用户uid");
            }
        }
        logDebug("SDK 未登录");
        return "";
    }

    /**
     * When not ready or not logged in, nothing is posted and the callback is never called.
     */
    public void showCertification(final RSResultCallback callback) {
        logDebug("showCertificationPage do ");
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.showCertificationPage(callback);
                }
            });
        }
    }

    /**
     * Same rule as showCertification: when the gate fails, the callback gets no answer.
     */
    public void getCertificationInfo(final RSResultCallback callback) {
        logDebug("getCertificationInfo do ");
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.getCertificationInfo(callback);
                }
            });
        }
    }

    /**
     * Sends chat data only after the same gate as the role methods, and only when seven keys are
     * all non-empty: where, guild_id, message, role_level, vip, pay and chat_timestamp. Otherwise
     * it drops the data silently. Exceptions from ChatManager are caught and printed in both
     * branches.
     */
    public void submitChatData(final HashMap<String, String> params) {
        logDebug("sumitChatData do. infos --> " + CommonUtils.mapToString(params));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        String where = params.get("where");
        String guildId = params.get("guild_id");
        String message = params.get("message");
        String roleLevel = params.get("role_level");
        String vip = params.get("vip");
        String pay = params.get("pay");
        String timestamp = params.get("chat_timestamp");
        if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(message) && !TextUtils.isEmpty(guildId)
                && !TextUtils.isEmpty(roleLevel) && !TextUtils.isEmpty(vip)
                && !TextUtils.isEmpty(pay) && !TextUtils.isEmpty(timestamp)) {
            if (appConfig.isDebug()) {
                showParamConfirmDialog("sumitChatData", params, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            ChatManager.getInstance(context).sendChat(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                try {
                    ChatManager.getInstance(context).sendChat(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false without touching the platform when not ready or not logged in.
     */
    private boolean isCertificationSupported() {
        if (isPlatformReady() && loggedIn) {
            return platform.isSupportCertification();
        }
        return false;
    }

    /**
     * The && short-circuit means platform is only queried after isCertificationSupported returned
     * true, which also requires a non-null platform.
     */
    public boolean isSupportCertificationPage() {
        logDebug("isSupportCertificationPage-->isSupportCertification()-->" + isCertificationSupported());
        return isCertificationSupported() && platform.isSupportCertificationPage();
    }

    /**
     * Same short-circuit as isSupportCertificationPage, checking the info capability instead.
     */
    public boolean isSupportCertificationInfo() {
        logDebug("isSupportCertificationInfo-->isSupportCertification()-->" + isCertificationSupported());
        return isCertificationSupported() && platform.isSupportCertificationInfo();
    }

    /**
     * Shuts down the online service singleton, passing null as the argument.
     */
    public void clearExtendedData() {
        OnLineService.getInstance().shutdown(null);
    }

}
