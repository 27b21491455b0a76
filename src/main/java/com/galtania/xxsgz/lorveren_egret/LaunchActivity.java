/*
 * Runs the game's launch screen: it gets permissions, makes the resource files ready, starts the
 * Egret engine, and connects the game to SJoyMSDK for sign-in, payment and role reports. onCreate
 * builds the views and calls checkPermissions. onPermissionsReady then either copies the bundled
 * zip or checks for updates, and each finished phase comes back to onLaunchStepChanged, which
 * moves on to unzip, download or another check until the engine launches. State shared across the
 * flow lives in the "config" preferences (sp_initial, sp_version) and in LaunchState's static
 * fields. After launch, SDK sign-in leads to requestServerLogin and handleLoginResponse, while a
 * timer drives the splash progress until stopTimers removes the splash.
 */
package com.galtania.xxsgz.lorveren_egret;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorveren.launch.PermissionActivity;
import lorveren.launch.SdkCallback;
import lorveren.launch.SplashProgressTask;
import app.http.HttpGetTask;
import app.http.HttpParam;
import lorveren.launch.state.LaunchState;
import lorveren.launch.state.LaunchStep;
import lorveren.launch.task.AssetCopier;
import lorveren.launch.task.DownloadListener;
import lorveren.launch.task.ResourceChecker;
import lorveren.launch.task.ResourceDownloader;
import lorveren.launch.task.ResourceUnzipper;

import com.galtania.xxsgz.lorveren_egret.view.MaskImage;
import com.dalterio.msdk.MsdkCore;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.plugin.R;

import notch.NotchAttachListener;
import notch.NotchManager;
import notch.device.NotchHelper;
import notch.device.ResourceState;
import notch.device.ResourceStateListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends PermissionActivity implements ResourceStateListener, DownloadListener
{
    /**
     * The task the progress timer runs. It is nulled after cancel, so a fresh task is built on the
     * next start.
     */
    public TimerTask progressTask;
    /**
     * Created on the first unzip and reused by every later unzip in this activity.
     */
    public ResourceUnzipper resourceUnzipper;
    public SdkCallback sdkCallback;
    /**
     * The last whole percent shown. updateProgress skips posting when a new value equals it.
     */
    public int progress;
    /**
     * The last text passed to showStatus. updateProgress appends the percent to it, so "正在检测资源更新"
     * at 40 reads "正在检测资源更新(40%)".
     */
    public String statusText;
    public RelativeLayout rootLayout = null;
    public FrameLayout gameContainer = null;
    public FrameLayout progressPanel = null;
    public EgretNative egretNative = null;
    public RelativeLayout splashLayout = null;
    public MaskImage progressBar = null;
    public TextView messageText = null;
    public Timer progressTimer = null;
    /**
     * Set to 0 each time startProgressTimer schedules the task. It is read and written through the
     * static accessors below.
     */
    public int loadingProgress = 1;
    /**
     * Set when the engine launches. startSdkLogin refuses to sign in while it is false, and
     * restartGame clears it until the new engine instance launches.
     */
    public boolean engineStarted = false;
    /**
     * Mirrors the sp_initial preference: it stays false until the bundled zip has been unpacked
     * once.
     */
    public boolean resourcesInitialized = false;
    public SharedPreferences preferences = null;
    /**
     * Guards onPermissionsReady so the resource pipeline starts only once for this activity
     * instance.
     */
    public boolean launchStarted = false;
    /**
     * Built on the thread that constructs the activity, which for Android activities is the main
     * thread. Runnables posted through it from worker threads therefore run on the main thread.
     */
    public final Handler handler = new Handler();

    /**
     * 根据刘海高度调整布局
     */
    @Override
    public void onResourceStateChanged(ResourceState resourceState) {
        NotchManager instance = NotchManager.getInstance();
        Window window = getWindow();
        // The notch helper is created from this window the first time a resource state arrives,
        // and reused afterwards.
        if (instance.helper == null) {
            instance.init(window);
        }
        NotchHelper notchHelper = instance.helper;
        // The logged height falls back to 0 when no helper exists for the device.
        Log.d("egretpkg---", "notchHeight ------> : " + ((notchHelper == null) ? 0 : notchHelper.getNotchHeight(window)));
        // The same top margin goes to both the game container and the splash so the two stay
        // aligned. Both views must have RelativeLayout params for the casts below.
        int topMargin = resourceState.topMargin;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.gameContainer.getLayoutParams();
        layoutParams.topMargin = topMargin;
        this.gameContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams splashParams = (RelativeLayout.LayoutParams) this.splashLayout.getLayoutParams();
        splashParams.topMargin = topMargin;
        this.splashLayout.setLayoutParams(splashParams);
    }

    /**
     * 检测游戏资源是否需要更新
     */
    public void checkResourceUpdate() {
        // The stored version defaults to 1 when nothing has been saved. The check runs on a new
        // thread so the UI thread is not blocked.
        ResourceChecker resourceChecker = new ResourceChecker(this, this.preferences.getInt("sp_version", 1));
        resourceChecker.listener.showStatus("正在检测资源更新");
        new Thread(resourceChecker::checkResources).start();
    }

    /**
     * 开始下载资源
     */
    public void startDownload() {
        // Reached only from the CHECK_UPDATE step when LaunchState.updatePending is set.
        new ResourceDownloader(this).download("开始下载资源: ");
    }

    /**
     * 登录游戏服务器
     */
    public void requestServerLogin() {
        // When the engine already runs, the splash progress starts before the request. Repeat
        // calls to startProgressTimer return early.
        if (this.engineStarted) {
            startProgressTimer();
        }
        HttpParam param = new HttpParam();
        String appId = SJoyMSDK.getInstance().getAppConfig(this).getApp_id();
        String cchId = SJoyMSDK.getInstance().getAppConfig(this).getCch_id();
        param.params.put("appId", appId);
        param.params.put("cchId", cchId);
        // channelUID joins both ids; for example, appId 10 and cchId 3 give "android_xh_10_3".
        param.params.put("channelUID", "android_xh_" + appId + "_" + cchId);
        param.params.put("access_token", LaunchState.token);
        HttpGetTask getTask = new HttpGetTask(this);
        // Sent as a GET query tagged "login". The token is read from LaunchState at the moment of
        // the call.
        getTask.execute("https://login.example/xhmicro/login", param.buildQueryString(), "login");
    }

    /**
     * 请求权限后开始加载资源
     */
    @Override
    public void onPermissionsReady() {

        if (this.launchStarted) {
            return;
        }
        this.launchStarted = true;
        // On the first run (sp_initial missing or false) the bundled zip is copied from assets.
        // Later runs go straight to the update check.
        this.resourcesInitialized = this.preferences.getBoolean("sp_initial", false);
        if (this.resourcesInitialized) {
            checkResourceUpdate();
        } else {
            new AssetCopier(this).copyDefaultZip();
        }
    }

    /**
     * 更新进度
     * @param current
     * @param total
     */
    public void updateProgress(long current, long total) {
        // Multiplying in long before dividing keeps the fraction: 512 of 2048 gives 51200 / 2048 =
        // 25. total must be nonzero.
        final int progress = (int) ((100 * current) / total);
        // Posting only when the percent changes keeps repeated reports of the same value from
        // queueing identical UI updates.
        if (progress != this.progress) {
            this.progress = progress;
            this.handler.post(new Runnable() {
                public void run() {
                    LaunchActivity.this.messageText.setText(LaunchActivity.this.statusText + "(" + LaunchActivity.this.progress + "%)");
                    LaunchActivity.this.progressBar.setProgress(LaunchActivity.this.progress);
                }
            });
        }
    }

    /**
     * 更新当前状态
     * @param launchStep
     */
    public void onLaunchStepChanged(LaunchStep launchStep) {
        /*
         * 0 资源拷贝完毕
         * 1 资源检测更新
         * 2 资源下载
         * 3 资源解压完毕
         */
        updateProgress(100, 100);
        // updateProgress(100, 100) above shows the finished phase as complete. On a first run the
        // chain goes: copy, unzip, UNZIP_ASSETS, update check, and then either launch or download,
        // unzip and UNZIP_ASSETS again.
        switch (launchStep) {
            case COPY_ASSETS:
                Log.d("egretpkg---", "资源拷贝完毕");
                unzipResources();
                return;
            case CHECK_UPDATE:
                Log.d("egretpkg---", "资源检测更新");
                // When updatePending is false, no download is needed and the engine starts at once.
                // Otherwise the download runs, and its completion comes back here as step 2.
                if (!LaunchState.updatePending) {
                    this.engineStarted = true;
                    // runOnUiThread runs sign-in and launch on the UI thread, whichever thread
                    // reported the step. startSdkLogin runs first, but it returns without effect
                    // if the SDK is not ready.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LaunchActivity.this.startSdkLogin();
                            LaunchActivity.this.egretNative.launch();
                        }
                    });
                    return;
                }
                startDownload();
                return;
            case DOWNLOAD:
                Log.d("egretpkg---", "资源下载");
                unzipResources();
                return;
            case UNZIP_ASSETS:
                Log.d("egretpkg---", "资源解压完毕");
                // The latest version is saved after every completed unzip, so the next
                // checkResourceUpdate starts from it.
                SharedPreferences.Editor edit = this.preferences.edit();
                edit.putInt("sp_version", LaunchState.latestVersion);
                edit.commit();
                // The first run unpacks the bundled zip and then goes on to the update check.
                // Later runs either start the engine or unzip again when updatePending is set.
                if (!this.resourcesInitialized) {
                    this.resourcesInitialized = true;
                    // The same editor is committed a second time to store sp_initial. sp_version
                    // was already written by the first commit.
                    edit.putBoolean("sp_initial", true);
                    edit.commit();
                    checkResourceUpdate();
                    return;
                } else if (!LaunchState.updatePending) {
                    this.engineStarted = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LaunchActivity.this.startSdkLogin();
                            LaunchActivity.this.egretNative.launch();
                        }
                    });
                    return;
                } else {
                    // A pending update after an unzip starts another unzip with the shared
                    // unzipper.
                    unzipResources();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * 解压资源
     */
    public void unzipResources() {
        // Reusing the field keeps one unzipper for every unzip this activity runs.
        if (this.resourceUnzipper == null) {
            this.resourceUnzipper = new ResourceUnzipper(this);
        }
        final ResourceUnzipper unzipper = this.resourceUnzipper;
        unzipper.listener.showStatus("开始解压资源: " + LaunchState.zipName);
        // Unzipping runs on its own thread. Its status is shown through the unzipper's listener
        // first.
        new Thread(() -> unzipper.unzip()).start();
    }

    /**
     * 充值
     * @param money
     * @param openId
     * @param serverId
     * @param serverName
     * @param playerId
     * @param roleLevel
     * @param roleName
     * @param subject
     * @param channelUid
     */
    public void submitCharge(String money, String openId, String serverId, String serverName, String playerId,
                             String roleLevel, String roleName, String subject, String channelUid) {
        HttpParam param = new HttpParam();
        param.params.put("money", money);
        param.params.put("openid", openId);
        param.params.put("serverID", serverId);
        param.params.put("serverName", serverName);
        param.params.put("playerId", playerId);
        param.params.put("roleLevel", roleLevel);
        param.params.put("roleName", roleName);
        param.params.put("subject", subject);
        param.params.put("channelUID", channelUid);
        HttpGetTask getTask = new HttpGetTask(this);
        // Sent as a GET query tagged "charge". All nine values pass through unchanged.
        getTask.execute("https://login.example/xhmicro/charge", param.buildQueryString(), "charge");
    }

    /**
     * Static accessors over loadingProgress. The setter returns the value it stored, so it can be
     * used inside an expression.
     */
    public static int getLoadingProgress(LaunchActivity activity) {
        return activity.loadingProgress;
    }

    public static int setLoadingProgress(LaunchActivity activity, int loadingProgress) {
        activity.loadingProgress = loadingProgress;
        return loadingProgress;
    }

    /**
     * 开始充值
     * @param param
     */
    public void startPay(String param) {
        try {
            // Any failure here is caught below, and no payment starts. This covers bad JSON, a
            // missing key, and a subject without an underscore.
            JSONObject jsonObject = new JSONObject(param);
            HashMap<String,String> map = new HashMap<>();
            // money is read as an int and integer-divided by 100, so 600 gives "6" and 1280 gives
            // "12".
            map.put("money",String.valueOf(jsonObject.getInt("money") / 100));
            map.put("order_no",jsonObject.getString("orderNo"));
            // Takes the text after the first underscore; for example, "pack_Gold_1" gives "Gold".
            map.put("order_name", jsonObject.getString("subject").split("_")[1]);
            map.put("order_ext", "");
            map.put("role_id", jsonObject.getString("playerId"));
            map.put("role_name", jsonObject.getString("roleName"));
            map.put("role_level", jsonObject.getString("roleLevel"));
            map.put("server_id", jsonObject.getString("serverID"));
            map.put("server_name", jsonObject.getString("serverName"));
            SJoyMSDK.getInstance().userPay(this, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 多功能上报
     * @param type 类型
     * @param roleId 角色ID
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param serverId 区服ID
     * @param serverName 区服名称
     * @param balance 与用户相关金额
     * @param vip VIP等级
     * @param partyName 工会名称
     * @param timeCreate 角色创建时间
     * @param timeLevelUp 升级时间/任务ID/头衔ID
     * @param extraInfo 上次角色名字/战力/任务名/头衔名
     */
    public void reportRoleInfo(String type, String roleId, String roleName, String roleLevel, String serverId,
                               String serverName, String balance, String vip, String partyName, String timeCreate,
                               String timeLevelUp, String extraInfo) {
        // This base map goes to the SDK only for create, enter, up_level and name_changed. Task
        // and honor reports build their own map in reportExtendsInfo.
        HashMap<String, String> map = new HashMap<>();
        // 角色ID
        map.put("roleId", roleId);
        // 角色名称
        map.put("roleName", roleName);
        // 角色等级
        map.put("roleLevel", roleLevel);
        // 区服ID
        map.put("serverId", serverId);
        // 区服名称
        map.put("serverName", serverName);
        // 与用户相关金额
        map.put("balance", balance);
        // VIP等级
        map.put("vip", vip);
        // 工会名称
        map.put("partyName", partyName);
        // 角色创建时间
        map.put("timeCreate", timeCreate);
        // 透传字段
        map.put("extra", "");
        int index;
        // Maps the type string to a branch. Unknown types get -1 and report nothing.
        switch (type) {
            case "create":
                index = 0;
                break;
            case "enter":
                index = 1;
                break;
            case "up_level":
                index = 2;
                break;
            case "name_changed":
                index = 3;
                break;
            case "TASK_FINISH":
                index = 4;
                break;
            case "HONOR_TYPE":
                index = 5;
                break;
            default:
                index = -1;
                break;
        }
        switch (index) {
            case 0:
                SJoyMSDK.getInstance().roleCreate(map);
                return;
            case 1:
                SJoyMSDK.getInstance().roleEnterGame(map);
                // On enter, extraInfo becomes the fight value and balance the first item value of
                // the general extended report.
                reportExtendsInfo(
                        type,
                        roleId,
                        roleName,
                        roleLevel,
                        serverId,
                        serverName,
                        vip,
                        extraInfo,
                        balance);
                return;
            case 2:
                // 升级时间
                map.put("timeLevelUp", timeLevelUp);
                SJoyMSDK.getInstance().roleUpgrade(map);
                return;
            case 3:
                // 上次角色名字
                map.put("lastRoleName", extraInfo);
                // extraInfo fills both lastRoleName and extra, replacing the empty extra set
                // above.
                map.put("extra", extraInfo);
                SJoyMSDK.getInstance().roleUpdate(map);
                return;
            // For task and honor types, timeLevelUp carries the id and extraInfo the name.
            case 4:
                // 任务完成
                reportExtendsInfo(
                        type,
                        roleId,
                        roleName,
                        roleLevel,
                        serverId,
                        serverName,
                        vip,
                        timeLevelUp,
                        extraInfo);
                return;
            case 5:
                // 头衔信息
                reportExtendsInfo(
                        type,
                        roleId,
                        roleName,
                        roleLevel,
                        serverId,
                        serverName,
                        vip,
                        timeLevelUp,
                        extraInfo);
                return;
            default:
                return;
        }
    }

    /**
     * 上报扩展信息
     *
     * @param type
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param serverId
     * @param serverName
     * @param vip
     * @param primaryValue 战力/任务ID/头衔ID
     * @param secondaryValue 道具属性1/任务名称/头衔名称
     */
    public void reportExtendsInfo(String type,
                                  String roleId,
                                  String roleName,
                                  String roleLevel,
                                  String serverId,
                                  String serverName,
                                  String vip,
                                  String primaryValue,
                                  String secondaryValue) {
        // Selects which extended report kind, if any, is submitted.
        char c;
        HashMap<String, String> map = new HashMap<>();
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("vip", vip);
        // Each hash case is confirmed with equals. A string that shares a hash but differs falls
        // into the later cases, fails their equals checks too, and reaches default, which then
        // returns without submitting.
        switch (type.hashCode()) {
            case 12429839:
                if (type.equals("HONOR_TYPE")) {
                    c = 2;
                    break;
                }
            case 96667352:
                if (type.equals("enter")) {
                    c = 0;
                    break;
                }
            case 2145714317:
                if (type.equals("TASK_FINISH")) {
                    c = 1;
                    break;
                }
            default:
                c = 'ÿ';
                break;
        }
        MsdkCore instance;
        String extendsType;
        switch (c) {
            // General reports carry fight value and first item value. Profession, pay total and
            // the second item are sent empty.
            case 0:
                // 战力
                map.put("fightValue", primaryValue);
                // 职业ID
                map.put("roleProfession", "");
                map.put("rolePayTotal", "");
                // 自定义道具属性1
                map.put("roleCoin1", secondaryValue);
                // 自定义道具属性2
                map.put("roleCoin2", "");
                instance = SJoyMSDK.getInstance();
                extendsType = "generalType";
                break;
            // Task reports always send status "1" with an empty detail.
            case 1:
                // 任务ID
                map.put("gameTaskId", primaryValue);
                // 任务名称
                map.put("gameTaskName", secondaryValue);
                // 任务状态
                map.put("gameTaskStatus", "1");
                // 任务内容
                map.put("gameTaskDetail", "");
                instance = SJoyMSDK.getInstance();
                extendsType = "taskType";
                break;
            case 2:
                // 头衔ID
                map.put("gameHonorId", primaryValue);
                // 头衔名称
                map.put("gameHonorName", secondaryValue);
                // 头衔内容
                map.put("gameHonorDetail", "");
                instance = SJoyMSDK.getInstance();
                extendsType = "honorType";
                break;
            default:
                return;
        }
        // Reached only for the three known types, each with its own extendsType key.
        instance.submitExtendsInfo(extendsType, map);
    }

    /**
     * 处理服务器登录结果
     */
    public void handleLoginResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any code other than 1 counts as a failed login.
            if (jsonObject.getInt("code") == 1) {
                String previousUser = LaunchState.pendingUser;
                if (previousUser != null) {
                    // The stored login and the new response are compared as whole response text. A
                    // different one restarts the engine before the new one is stored. The first
                    // success, with nothing stored, is only stored.
                    if (!previousUser.equals(response)) {
                        restartGame();
                    }
                }
                LaunchState.pendingUser = response;
                this.egretNative.notifyLogin();
                return;
            }
            // Both a server error and unparsable text sign in to the SDK again after 500 ms, as
            // SdkCallback retries a failed sign-in; the new token comes back to requestServerLogin.
            Log.d("egretpkg---", "login error:" + jsonObject.getString("msg"));
            this.handler.postDelayed(() -> SJoyMSDK.getInstance().userLogin(this), 500);
        } catch (JSONException e) {
            Log.d("egretpkg---", "login error:" + response);
            this.handler.postDelayed(() -> SJoyMSDK.getInstance().userLogin(this), 500);
        }
    }

    /**
     * 显示页面内容
     */
    public void showGameView() {
        // Attaching only a parentless view lets this run again after restartGame builds a new
        // engine without adding a view twice, which Android rejects.
        if (this.egretNative.getRootFrameLayout().getParent() == null) {
            this.gameContainer.addView(this.egretNative.getRootFrameLayout());
        }
        if (this.splashLayout.getParent() == null) {
            this.rootLayout.addView(this.splashLayout);
        }
        // With no login stored, the progress panel is hidden. Once a login exists, the timer shows
        // it.
        if (LaunchState.pendingUser == null) {
            this.progressPanel.setVisibility(View.INVISIBLE);
        } else {
            startProgressTimer();
        }
    }

    /**
     * 显示文字状态
     *
     * @param status
     */
    public void showStatus(final String status) {
        // statusText is set at once so updateProgress can use it, while the text view itself
        // changes on the main thread.
        this.statusText = status;
        this.handler.post(new Runnable() {
            public void run() {
                LaunchActivity.this.messageText.setText(status);
            }
        });
    }

    /**
     * 隐藏系统ui
     */
    public void hideSystemUi() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below KitKat a single legacy flag value is set. From KitKat on, the immersive sticky
        // flags hide both bars and lay content out behind them.
        if (sdkInt < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 初始化SDK
     */
    public void initSdk() {
        // Kept in a field because startSdkLogin reads its sdkReady and loginStarted flags.
        this.sdkCallback = new SdkCallback(this);
        SJoyMSDK.getInstance().doInit(this, "YOUR_APP_KEY", this.sdkCallback);
    }

    /**
     * 显示进度并启动定时器
     */
    public void startProgressTimer() {
        // A running timer means the panel is already showing, so repeat calls return here.
        if (this.progressTimer != null) {
            return;
        }
        this.progressPanel.setVisibility(View.VISIBLE);
        showStatus("初始化玩家数据");
        if (this.progressTimer == null) {
            this.progressTimer = new Timer();
        }
        this.loadingProgress = 0;
        if (this.progressTask == null) {
            this.progressTask = new SplashProgressTask(this);
        }
        // The task runs at once and then every 100 ms on the timer's own thread.
        this.progressTimer.schedule(this.progressTask, 0, 100);
    }

    /**
     * 停止定时器
     */
    public void stopTimers() {
        // Cancelling and nulling both the task and the timer lets the next startProgressTimer
        // build fresh ones.
        TimerTask timerTask = this.progressTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.progressTask = null;
        }
        Timer timer = this.progressTimer;
        if (timer != null) {
            timer.cancel();
            this.progressTimer = null;
        }
        // The splash is removed 500 ms later. new Handler() binds to the calling thread's Looper,
        // so this must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LaunchActivity.this.rootLayout.removeView(LaunchActivity.this.splashLayout);
            }
        }, 500);
    }

    /**
     * SDK登录
     */
    public void startSdkLogin() {
        // Sign-in goes ahead only when the SDK is ready, the engine has started and no sign-in has
        // begun. loginStarted then blocks further calls.
        if (!this.sdkCallback.sdkReady || !this.engineStarted || this.sdkCallback.loginStarted) {
            return;
        }
        Log.d("egretpkg---", "SDK登陆");
        this.sdkCallback.loginStarted = true;
        SJoyMSDK.getInstance().userLogin(this);
    }

    /**
     * 切换账号操作
     */
    public void switchAccount() {
        SJoyMSDK.getInstance().userSwitch(this);
        // Clearing the stored login lets the next successful login be stored without comparing it
        // to the old account.
        LaunchState.pendingUser = null;
        restartGame();
    }

    /**
     * 重新启动游戏引擎
     */
    public void restartGame() {
        // The splash is attached from onCreate until stopTimers removes it. Restarts are therefore
        // ignored before the game shows and while a restart is underway.
        if (this.splashLayout.getParent() != null) {
            return;
        }
        this.egretNative.exitGame();
        this.engineStarted = false;
        this.rootLayout.addView(this.splashLayout);
        // The new engine is built on a later turn of the message loop, after exitGame.
        // showGameView attaches its root layout when it has no parent.
        new Handler().post(new Runnable() {
            public void run() {
                LaunchActivity.this.egretNative = new EgretNative(LaunchActivity.this);
                LaunchActivity.this.engineStarted = true;
                LaunchActivity.this.egretNative.launch();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the SDK after the framework handles them.
        SJoyMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not finish the activity here; the SDK's exit
        // flow handles it.
        SJoyMSDK.getInstance().doExitGame(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        SJoyMSDK.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The views below can only be found after the content view is set.
        setContentView(R.layout.abc_action_bar_title_item);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.rootLayout = (RelativeLayout) findViewById(com.xxsgz.nmg.guopan.R.id.rootLayout);
        this.rootLayout.setKeepScreenOn(true);
        this.gameContainer = (FrameLayout) findViewById(R.id.async);
        this.egretNative = new EgretNative(this);
        this.splashLayout = (RelativeLayout) findViewById(R.id.content);
        this.progressPanel = (FrameLayout) findViewById(R.id.contentPanel);
        Typeface createFromAsset = Typeface.createFromAsset(getAssets(), "linlong_micro.ttf");
        this.messageText = (TextView) findViewById(com.xxsgz.nmg.guopan.R.id.txtMsg);
        this.messageText.setTypeface(createFromAsset);
        ((TextView) findViewById(com.xxsgz.nmg.guopan.R.id.txtVersion)).setTypeface(createFromAsset);
        this.progressBar = (MaskImage) findViewById(R.id.end);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ImageView imageView = (ImageView) findViewById(R.id.expanded_menu);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Integer division truncates before the float cast. A 1080 px width gives 1080 * 550 / 672
        // = 883, and a 1920 px height gives 1920 * 37 / 1120 = 63.
        layoutParams.width = Math.round((float) ((displayMetrics.widthPixels * 550) / 672));
        layoutParams.height = Math.round((float) ((displayMetrics.heightPixels * 37) / 1120));
        imageView.setLayoutParams(layoutParams);
        ImageView barFrame = (ImageView) findViewById(com.xxsgz.nmg.guopan.R.id.progress_box);
        ViewGroup.LayoutParams frameParams = barFrame.getLayoutParams();
        frameParams.width = Math.round((float) ((displayMetrics.widthPixels * 550) / 672));
        frameParams.height = Math.round((float) ((displayMetrics.heightPixels * 37) / 1120));
        barFrame.setLayoutParams(frameParams);
        ViewGroup.LayoutParams barParams = this.progressBar.getLayoutParams();
        barParams.width = Math.round((float) (((displayMetrics.widthPixels * 550) / 672)));
        barParams.height = Math.round((float) (((displayMetrics.heightPixels * 37) / 1120)));
        this.progressBar.setLayoutParams(barParams);
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) this.progressPanel.getLayoutParams();
        // For a 1920 px height, 1920 * 80 / 1120 = 137 px above the bottom.
        panelParams.bottomMargin = Math.round((float) ((displayMetrics.heightPixels * 80) / 1120));
        this.progressPanel.setLayoutParams(panelParams);
        NotchManager instance = NotchManager.getInstance();
        // The notch manager starts disabled. The listener receives this activity as its
        // ResourceStateListener when the decor view attaches.
        instance.setEnabled(false);
        getWindow().getDecorView().addOnAttachStateChangeListener(new NotchAttachListener(instance, this, this));
        hideSystemUi();
        // Preferences load before checkPermissions because onPermissionsReady reads sp_initial
        // from them.
        this.preferences = getSharedPreferences("config", MODE_PRIVATE);
        initSdk();
        checkPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same timer cleanup as stopTimers, without the delayed removal of the splash.
        TimerTask timerTask = this.progressTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.progressTask = null;
        }
        Timer timer = this.progressTimer;
        if (timer != null) {
            timer.cancel();
            this.progressTimer = null;
        }
        SJoyMSDK.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SJoyMSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJoyMSDK.getInstance().onPause();
        // On pause the SDK is told first and the engine second; onResume reverses the order.
        this.egretNative.pause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SJoyMSDK.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.egretNative.resume();
        SJoyMSDK.getInstance().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        SJoyMSDK.getInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        SJoyMSDK.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again on every focus change.
        hideSystemUi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 111 is checked. An empty grantResults array leaves granted true and
        // continues the launch.
        if (requestCode == 111) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                onPermissionsReady();
            } else {
                // The dialog cannot be dismissed, so the user must either exit or open the app
                // settings.
                new AlertDialog.Builder(this).setTitle(R.string.abc_activitychooserview_choose_application)
                        .setMessage(R.string.abc_activity_chooser_view_see_all)
                        .setNegativeButton(R.string.abc_action_menu_overflow_description, this::exitOnCancel)
                        .setPositiveButton(com.xxsgz.nmg.guopan.R.string.setting, this::openAppSettings)
                        .setCancelable(false).show();
            }
        }
        // The SDK receives every permission result, including those handled above.
        SJoyMSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
