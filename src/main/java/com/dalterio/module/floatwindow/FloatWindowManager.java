/*
 * Controls a floating ball and its slide-in panel for one Activity, with the panel held in a
 * static field that every instance shares. The host forwards lifecycle calls: onResume shows the
 * ball and onPause hides it, and every show is gated on login state, the enabled flag and the
 * server switch. loadUserInfo starts a bind-info request that sets SafeFlags and a profile request
 * that sets profileComplete, may classify the device, and then shows the ball after a 500 ms
 * delay. A ball click either opens a fresh panel for a pending menu item, or reuses the current
 * panel unless the screen orientation has changed.
 */
package com.dalterio.module.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.SdkSettings;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.log.Logger2;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.utils.device.EmulatorDetector;
import com.dalterio.framework.view.dialog.SlideEnter.SlideLeftEnter;
import com.dalterio.framework.view.dialog.SlideExit.SlideLeftExit;
import com.dalterio.module.floatwindow.data.FirstItemState;
import com.dalterio.module.floatwindow.data.MenuItemFlags;
import com.dalterio.module.floatwindow.data.SafeFlags;
import com.dalterio.module.floatwindow.data.SecondItemState;
import com.dalterio.module.floatwindow.data.ThirdItemState;
import com.dalterio.module.floatwindow.api.UserApi;
import com.dalterio.module.floatwindow.view.AccountHost;
import com.dalterio.module.floatwindow.view.FloatBall;
import com.dalterio.module.floatwindow.view.FloatPanelDialog;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.login.data.AccountCache;
import com.dalterio.module.track.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗管理
 *
 * 职责：
 *  - 管理悬浮按钮
 *  - 管理面板 Dialog 的显示/隐藏
 *  - 处理 onResume / onPause / onActivityResult 转发
 */
public class FloatWindowManager {

    private static final String TAG = "FWManager";

    // 是否启用悬浮窗
    private static boolean enabled = true;

    /** 当前 Activity */
    private Activity activity;

    /** 悬浮按钮控制器 */
    private FloatBall controller;
    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor passes it to FloatBall; it reads activity only when clicked, after the
     * constructor has set it.
     */
    private FloatBall.ClickListener callback = new FloatBall.ClickListener() {

        @Override
        public void onClick() {
            EventTracker.trackClick(activity, "ball_button");
            // FloatBall sets these static click flags. When several are set, third wins over
            // second and second over first, and each branch clears that item's pending markers
            // before opening its panel.
            if (FloatBall.menuItemClicked) {
                if (FloatBall.thirdItemClicked) {
                    MenuItemFlags.thirdPending = false;
                    ThirdItemState.pending = false;
                    showThirdItemPanel();
                } else if (FloatBall.secondItemClicked) {
                    MenuItemFlags.secondPending = false;
                    SecondItemState.pending = false;
                    showSecondItemPanel();
                } else if (FloatBall.firstItemClicked) {
                    MenuItemFlags.firstPending = false;
                    FirstItemState.pending = false;
                    showFirstItemPanel();
                }
            } else {
                // A tap on the ball itself, with no menu item, opens the general panel or reuses
                // it.
                refreshDialog();
            }
            // The flags are cleared after dispatch, not before, because showThirdItemPanel still
            // reads thirdItemAlt; clearing them makes the next click start fresh.
            FloatBall.firstItemClicked = false;
            FloatBall.secondItemClicked = false;
            FloatBall.thirdItemClicked = false;
            FloatBall.thirdItemAlt = false;
            FloatBall.menuItemClicked = false;
        }
    };

    /** 悬浮 Panel */
    private static FloatPanelDialog dialog;

    /**
     * Overwritten by every constructor call with the Activity's requested orientation.
     */
    public static int savedOrientation;

    /** 上次朝向（用于判断朝向变化） */
    private static int orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;

    // ===== 公开 API =====

    public FloatWindowManager(Activity activity) {
        this.activity = activity;
        savedOrientation = activity.getRequestedOrientation();
        // Recording the current orientation here means refreshDialog rebuilds the panel only for a
        // later rotation, not for the starting orientation.
        orientation = activity.getResources().getConfiguration().orientation;
        controller = new FloatBall(activity, callback);
        // Each new manager replaces the previous one as the target of the static refresh();
        // destroy does not clear it.
        current = this;
    }

    /** The most recently built manager, for callers that hold none. */
    private static FloatWindowManager current;

    /** Refreshes the ball of the current manager (see refreshIfReady). */
    public static void refresh() {
        // Before any manager is built this does nothing.
        if (current != null) {
            current.refreshIfReady();
        }
    }

    /** 关闭并释放面板 Dialog */
    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Nulling the static field forces the next refreshDialog or item-panel call to build a
            // new panel.
            dialog = null;
        }
        // This runs even when no dialog exists, so every dismissDialog call releases whatever
        // FloatPanelDialog keeps statically.
        FloatPanelDialog.releaseAll();
    }

    /** 设置是否启用悬浮窗 */
    public static void setEnabled(boolean enabled) {
        // Affects every instance, since the flag is static. It takes effect at the next tryShow,
        // delayed show or refresh, and does not hide a ball already shown.
        FloatWindowManager.enabled = enabled;
    }

    /** 尝试显示悬浮按钮 */
    public void tryShow() {
        // All five conditions must hold. showWithDelay and refreshIfReady repeat the same check.
        if (UserManager.getInstance().isLoggedIn() && enabled
                && SdkSettings.floatWindowSwitch.equals("1") && !UserManager.getInstance().isLoginInProgress()
                && controller != null) {
            controller.show();
        }
    }

    /** 加载用户安全与资料信息，完成后延迟显示悬浮按钮 */
    public void loadUserInfo(final boolean isDismiss) {
        try {
            // The two requests are started back to back and their callbacks run independently;
            // only the profile request leads to showing the ball.
            UserApi.getBindInfo(activity, new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    // Each flag is set when its key is present, even with an empty value, and no
                    // flag is reset to false here, so values from earlier calls persist.
                    try {
                        JSONObject obj = new JSONObject(response.data);
                        String phone = "";
                        String email = "";
                        String idCard = "";

                        if (obj.has("mobile")) {
                            phone = obj.getString("mobile");
                            SafeFlags.phoneBound = true;
                        }
                        if (obj.has("email")) {
                            email = obj.getString("email");
                            SafeFlags.emailBound = true;
                        }
                        if (obj.has("id")) {
                            idCard = obj.getString("id");
                            SafeFlags.idCardBound = true;
                        }
                        // 仅需要当手机号、邮箱、身份证号都存在才作为核心安全信息完整
                        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(idCard)) {
                            // Example: mobile and email present but no id key leaves this false,
                            // unless the local mark below exists.
                            SafeFlags.securityComplete = true;
                        }
                        // 本地已有标记时同样视为完整
                        if (DeviceIdPrefs.hasSecurityMark(activity)) {
                            SafeFlags.securityComplete = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body is reported with the bind-info URL, and flags set
                        // before the failure stay set.
                        EventTracker.reportError(activity, UrlConfig.bindInfoUrl);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // When the request fails, only the locally stored mark can set the flag.
                    if (DeviceIdPrefs.hasSecurityMark(activity)) {
                        SafeFlags.securityComplete = true;
                    }
                }
            });

            // Load extra profile info
            UserApi.getUserProfile(activity, new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    // Only code 200 arrives here; others go to onError. A JSON error below still
                    // shows the ball, as a network error does.
                    if (response.code==200) {
                        try {
                            JSONObject result = new JSONObject(response.data);

                            // getString throws JSONException if any of the five keys is missing.
                            // That skips the flag and the device-type detection.
                            if (isProfileComplete(
                                    result.getString("sex"),
                                    result.getString("birthday"),
                                    result.getString("country"),
                                    result.getString("province"),
                                    result.getString("city"))) {
                                // Set only, never cleared here, like the bind flags.
                                SafeFlags.profileComplete = true;
                            }

                            // Without a blank-endpoint URL the device check is skipped and the
                            // delayed show is scheduled at once.
                            if (!TextUtils.isEmpty(UrlConfig.blankUrl)) {
                                UserApi.fetchBlank(activity, new JsonHttpCallback() {
                                    @Override
                                    public void onDataReceived(ApiResponse response) {
                                        // A stored "emulator" or "device" is reused, and only an
                                        // empty stored value runs EmulatorDetector and stores its
                                        // answer. A stored value that matches none of these three
                                        // cases schedules no show from this callback.
                                        if (response.code==200) {
                                            if (DeviceIdPrefs.getDeviceType(activity.getApplicationContext()).equals("emulator")) { // 模拟器
                                                Logger2.debug(TAG, "Emulator: " + (true));
                                                showWithDelay(isDismiss);
                                            } else if (DeviceIdPrefs.getDeviceType(activity.getApplicationContext()).equals("device")) { // 真机
                                                Logger2.debug(TAG, "Emulator: " + (false));
                                                // realDevice makes refreshDialog release and rebuild
                                                // the panel on every ball tap.
                                                AccountCache.realDevice = true;
                                                showWithDelay(isDismiss);
                                            } else if (TextUtils.isEmpty(DeviceIdPrefs.getDeviceType(activity))) {
                                                if (!EmulatorDetector.getInstance().isEmulator(activity.getApplicationContext())) { //真机判断
                                                    Logger2.debug(TAG, "Emulator: " + (false));
                                                    AccountCache.realDevice = true;
                                                    showWithDelay(isDismiss);
                                                    // The type is stored after the show is scheduled;
                                                    // the show itself runs 500 ms later on the main
                                                    // thread.
                                                    DeviceIdPrefs.setDeviceType(activity.getApplicationContext(), "device");
                                                } else {
                                                    Logger2.debug(TAG, "Emulator: " + (true));
                                                    showWithDelay(isDismiss);
                                                    DeviceIdPrefs.setDeviceType(activity.getApplicationContext(), "emulator");
                                                }
                                            }

                                        } else {
                                            // A non-200 reply still shows the ball, and so does a
                                            // request error below.
                                            showWithDelay(isDismiss);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        showWithDelay(isDismiss);
                                    }
                                });
                            } else {
                                showWithDelay(isDismiss);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            EventTracker.reportError(activity, UrlConfig.extraInfoUrl);
                            // Parse failures, including a missing profile key, still lead to
                            // showing the ball.
                            showWithDelay(isDismiss);
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    showWithDelay(isDismiss);
                }
            });
        } catch (JSONException e) {
            // This catch compiles only because a UserApi call here declares JSONException. It
            // covers starting the requests, not the callbacks, which catch their own exceptions.
            e.printStackTrace();
        }
    }

    /** 延迟 500ms 显示悬浮按钮 */
    private void showWithDelay(final boolean isDismiss) {
        // Posting to the main looper lets network callbacks on any thread reach the views. The
        // show conditions are checked when the task runs, so a logout or destroy within the 500 ms
        // stops the show. isDismiss still closes and releases the panel first, even if the later
        // checks fail.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDismiss) {
                    dismissDialog();
                }
                if (UserManager.getInstance().isLoggedIn() && enabled
                        && SdkSettings.floatWindowSwitch.equals("1") && !UserManager.getInstance().isLoginInProgress()
                        && controller != null) {
                    controller.show();
                }
            }
        }, 500);
    }

    /** 隐藏悬浮按钮 */
    public void hide() {
        if (controller != null) {
            controller.hide();
        }
    }

    /** 显示面板 Dialog，必要时重新创建 */
    private void refreshDialog() {

        // On a real device the panel is released here, so every call ends by building a fresh one.
        if (dialog != null && AccountCache.realDevice) {
            dismissDialog();
        }

        // With no activity the call does nothing, not even showing an existing panel.
        if (activity != null) {
            // A visible panel is hidden before it is shown again, and the instance is kept for
            // reuse.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // 判断是否需要重新创建（旋转后需要）
            if (orientation != activity.getResources().getConfiguration().orientation) {
                orientation = activity.getResources().getConfiguration().orientation;
                dismissDialog();
                dialog = new FloatPanelDialog(activity)
                        .showAnim(new SlideLeftEnter())
                        .dismissAnim(new SlideLeftExit());
            } else {
                if (dialog == null) {
                    dialog = new FloatPanelDialog(activity)
                            .showAnim(new SlideLeftEnter())
                            .dismissAnim(new SlideLeftExit());
                }
            }
            dialog.show();
        }
    }

    // ===== Activity 生命周期转发 =====
    public void onResume() {
        tryShow();
    }

    public void onPause() {
        hide();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the panel only while it is visible; a result that arrives after it closed
        // is dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 屏幕方向变化后重新显示悬浮按钮 */
    public void onConfigurationChanged() {
        if (controller != null) {
            // This compares against the orientation the ball recorded, not the static field used
            // for the panel. The ball is re-shown on rotation, while the panel is rebuilt only the
            // next time it opens.
            if (controller.orientation != activity.getResources().getConfiguration().orientation) {
                hide();
                tryShow();
            }
        }
    }

    public void destroy() {
        // Afterwards tryShow, showWithDelay and refreshIfReady do nothing, because controller is
        // null. The static dialog is cleared for every instance.
        dismissDialog();
        // controller is used without a null check, so destroy must be called at most once.
        controller.destroy();
        controller = null;
        dialog=null;
    }

    public void showPanelDirect() {
        // The static entry flag is set before the panel opens and is not cleared here.
        AccountHost.directEntry = true;
        refreshDialog();
    }

    public void showPanelSecondary() {
        AccountHost.secondaryEntry = true;
        refreshDialog();
    }

    /**
     * Unlike refreshDialog, the item panels always release the old dialog and build a new one, and
     * they do not update the stored orientation.
     */
    public void showFirstItemPanel() {
        AccountHost.firstItemEntry = true;
        if (dialog != null) {
            dismissDialog();
        }
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new FloatPanelDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            dialog.show();
        }
    }

    public void showThirdItemPanel() {
        // thirdItemAlt is still set at this point, because the click listener clears it only after
        // this call returns.
        if (FloatBall.thirdItemAlt) {
            AccountHost.thirdItemAltEntry = true;
        } else {
            AccountHost.thirdItemEntry = true;
        }
        if (dialog != null) {
            dismissDialog();
        }
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new FloatPanelDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            dialog.show();
        }
    }

    public void showSecondItemPanel() {
        AccountHost.secondItemEntry = true;
        if (dialog != null) {
            dismissDialog();
        }
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new FloatPanelDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            dialog.show();
        }
    }

    /**
     * Uses the same gating as tryShow but refreshes the ball instead of showing it; the static
     * refresh() routes here.
     */
    public void refreshIfReady() {
        if (UserManager.getInstance().isLoggedIn() && enabled
                && SdkSettings.floatWindowSwitch.equals("1") && !UserManager.getInstance().isLoginInProgress()
                && controller != null) {
            controller.refresh();
        }
    }

    /** 打开安全绑定页面 */
    public void openSafeBind() {
        // Acts only on a visible panel and otherwise ignores the request; bindType is set to phone
        // before the user page opens.
        if (activity != null && dialog != null && dialog.isShowing()) {
            com.dalterio.module.account.rebind.BindVerifyView.bindType = "phone";
            // The cast that follows relies on showPage leaving an AccountHost as currentPage; any
            // other page type throws ClassCastException.
            dialog.showPage("user", "user", null);
            ((AccountHost) dialog.currentPage).navigate("safe_bind");
            return;
        }
    }

    /** 打开身份验证页面 */
    public void openId() {
        // Follows the same visibility rule and cast as openSafeBind, without changing bindType.
        if (activity != null && dialog != null && dialog.isShowing()) {
            dialog.showPage("user", "user", null);
            ((AccountHost) dialog.currentPage).navigate("id");
            return;
        }
    }

    /** 打开游客绑定手机面板 */
    public void openVisitorBindPhone() {
        // Follows the same flow as openId, navigating to the visitor phone-binding page.
        if (activity != null && dialog != null && dialog.isShowing()) {
            dialog.showPage("user", "user", null);
            ((AccountHost) dialog.currentPage).navigate("visitor_bind_phone");
            return;
        }
    }

    /** 判断用户资料是否完整 */
    private boolean isProfileComplete(String sex, String birthday, String country,
                                      String province, String city) {
        // A sex of "0" counts as unset, and each of the other four fields counts as unset when
        // empty or equal to the same placeholder literal. Example: sex "1" with real birthday,
        // country, province and city gives true, while sex "0" or any placeholder gives false.
        return !TextUtils.isEmpty(sex) && !sex.equals("0")
                && !TextUtils.isEmpty(birthday) && !birthday.equals("未设置")
                && !TextUtils.isEmpty(country) && !country.equals("未设置")
                && !TextUtils.isEmpty(province) && !province.equals("未设置")
                && !TextUtils.isEmpty(city) && !city.equals("未设置");
    }

    public boolean isShowing() {
        // The dialog is static, so this reports the panel of any instance, not only this
        // manager's.
        return dialog != null && dialog.isShowing();
    }
}
