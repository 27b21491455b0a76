/*
 * Runs the SDK's login, account-switch and post-login steps through one shared instance. login or
 * switchAccount first stores the host Activity and the game's callback. They then open a login,
 * switch, default-account or welcome dialog, or send a channel request, based on saved preferences
 * and whether a current account is stored. Every server login reply goes through
 * handleLoginResponse, which clears and rewrites the cached account in AccountCache and
 * DeviceIdPrefs. It then chains the real-name check, app activation, server-driven dialogs and the
 * welcome dialog that reports success. The activity, callbacks and the loggedIn, loginInProgress
 * and autoLogin flags are shared, so login or switchAccount must run before any other flow that
 * reads them.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.log.Logger2;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.framework.utils.JsonUtil;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CommonCallbacks;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.MobileBindDialog;
import com.dalterio.module.common.active.AppActiveHelper;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.floatwindow.account.rebind.RebindState;
import com.dalterio.module.floatwindow.api.FloatIconHelper;
import com.dalterio.module.floatwindow.api.UserApi;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.login.data.AccountApi;
import com.dalterio.module.login.data.AccountCache;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.account.ui.LoginPage;
import com.dalterio.module.online.OnLineService;
import com.dalterio.module.track.EventTracker;
import com.dalterio.sdk.SJoySdkCore;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    public static final String TAG = "User";
    /**
     * Set only by login and switchAccount, and reused by saveAccount, bindAccount,
     * loginWithChannel, verifyPassword and the certification callbacks, which all read it instead
     * of taking an Activity argument.
     */
    private Activity activity;
    private LoginDialog loginDialog;
    /**
     * Holds whichever WelcomeDialog was built last, by either showVerifyDialog or
     * showWelcomeDialog; each of them dismisses and drops the previous one first, so only one is
     * ever tracked.
     */
    private WelcomeDialog verifyDialog;
    private IdVerifyDialog realNameDialog;
    /**
     * Receives the result of a login started by login; handleLoginResponse and showWelcomeDialog
     * pick this one when isLoginFlow is true and switchCallback otherwise.
     */
    RSActionCallback loginCallback;
    RSActionCallback switchCallback;
    /**
     * Told by finishLogin, with an empty Bundle, that the session was ended so the game can log in
     * again.
     */
    RSResultCallback resultCallback;
    private static UserManager instance;
    /**
     * True only when not in switch mode, a current account is stored and auto-login is enabled. In
     * that case showVerifyDialog reports success itself, and handleLoginResponse skips its welcome
     * dialog so success is not reported twice.
     */
    private boolean autoLogin;

    /**
     * Set true only at the moment success is handed to the game; cleared when handleLoginResponse
     * starts, by finishLogin and by dismissDialogs.
     */
    boolean loggedIn = false;

    /**
     * Raised by login and switchAccount; lowered when success is reported and by onLoginFail.
     */
    boolean loginInProgress = false;

    private UserManager() {
    }

    /**
     * getInstance reads instance without the lock and only comes here when it saw null; the check
     * repeated under the class lock keeps two racing callers from building two instances.
     */
    private static UserManager createInstance() {
        synchronized (UserManager.class) {
            if (instance == null) {
                instance = new UserManager();
            }
            return instance;
        }
    }


    public static UserManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public void setLoginInProgress(boolean loginInProgress) {
        this.loginInProgress = loginInProgress;
    }

    /**
     * 保存账号
     */
    public void saveAccount(String password) {
        // Two classes named AccountStore are used: the fully qualified one in this package keeps
        // the single current account (saveAccount, loadAccount), while the imported data one keeps
        // the list of known accounts (addAccount, getAccounts, visitor helpers). Saving therefore
        // writes both, using the names already in AccountCache.
        DeviceIdPrefs.setPassword(activity, password);
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserName(AccountCache.userName);
        accountInfo.setDisplayName(AccountCache.displayName);
        accountInfo.setPassword(password);
        accountInfo.setVisitor(false);
        com.dalterio.module.login.AccountStore.saveAccount(activity, accountInfo);
        AccountStore.addAccount(activity, accountInfo);
    }


    public void bindAccount(String account, String password) {
        // Overwrites the cached visitor identity with the newly bound account name, which then
        // serves as both user name and display name.
        AccountCache.userName = account;
        AccountCache.displayName = account;
        AccountCache.isVisitor = false;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserName(account);
        accountInfo.setDisplayName(account);
        accountInfo.setPassword(password);
        accountInfo.setVisitor(false);
        // Visitor entries are removed from the list before the bound account is added, so the old
        // visitor login no longer appears as a choice.
        AccountStore.removeVisitorAccounts(activity);
        com.dalterio.module.login.AccountStore.saveAccount(activity, accountInfo);
        AccountStore.addAccount(activity, accountInfo);
        // Confirming the tip calls finishLogin, which logs out and notifies resultCallback, so the
        // player starts a fresh login with the bound account.
        BrowserUtils.showTipDialog(activity, "账号绑定成功，请重新登录游戏！", new CommonCallbacks.ActionCallback() {
            @Override
            public void onConfirm() {
                UserManager.getInstance().finishLogin();
            }
        });
        //隐藏软键盘
        InputMethodManager inputManger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManger != null) {
            if (inputManger.isActive()) {
                inputManger.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void showBindSuccess() {
        BrowserUtils.showTipDialog(activity, "实名认证成功，请重新登录游戏！", new CommonCallbacks.ActionCallback() {
            @Override
            public void onConfirm() {
                UserManager.getInstance().finishLogin();
            }
        });
    }

    /**
     * Ends the current session rather than completing a login: clears loggedIn, logs out through
     * the SDK core, and signals resultCallback only if one was set.
     */
    public void finishLogin() {
        loggedIn = false;
        SJoySdkCore.getInstance().logout();
        if (resultCallback != null) {
            resultCallback.onSuccess(new Bundle());
        }
    }

    public void setResultCallback(RSResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * 显示登录弹框
     */
    public void login(Activity activity, RSActionCallback callback) {
        // Both branches reduce to the same choices. In switch mode a stored account opens the
        // switch dialog. When not in switch mode, a stored account opens the verify dialog if
        // auto-login is on and the switch dialog if it is off. With no stored account, login mode
        // "1" sends a channel request, "2" opens the default-account dialog and any other value
        // opens the login dialog. Example: not switch mode, account stored, auto-login on, so
        // autoLogin is true and showVerifyDialog runs.
        this.activity = activity;
        loginInProgress = true;
        this.loginCallback = callback;
        //从本地恢复绑定标识与实名认证标识
        autoLogin = !DeviceIdPrefs.isSwitchMode(activity) && com.dalterio.module.login.AccountStore.loadAccount(activity) != null && DeviceIdPrefs.isAutoLogin(activity);
        if (DeviceIdPrefs.isSwitchMode(activity)) {
            if (com.dalterio.module.login.AccountStore.loadAccount(activity) != null) {
                showSwitchDialog(activity);
            } else {
                if ("1".equals(DeviceIdPrefs.getLoginMode(activity))) {
                    loginWithChannel();
                } else {
                    if ("2".equals(DeviceIdPrefs.getLoginMode(activity))) {
                        showDefaultAccountDialog(activity);
                    } else {
                        showLoginDialog(activity);
                    }
                }
            }
        } else {
            if (com.dalterio.module.login.AccountStore.loadAccount(activity) != null) {
                if (DeviceIdPrefs.isAutoLogin(activity)) {
                    showVerifyDialog(activity);
                } else {
                    showSwitchDialog(activity);
                }
            } else {
                if ("1".equals(DeviceIdPrefs.getLoginMode(activity))) {
                    loginWithChannel();
                } else {
                    if ("2".equals(DeviceIdPrefs.getLoginMode(activity))) {
                        showDefaultAccountDialog(activity);
                    } else {
                        showLoginDialog(activity);
                    }
                }
            }
        }
    }

    private void showLoginDialog(Activity activity) {
        // Any tracked LoginDialog is dismissed and dropped before a new one is built, so at most
        // one is open. The third argument is true from the login entry and false from
        // switchAccount.
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, "login", true);
        loginDialog.showAnim(new BounceTopEnter())
                .dismissAnim(new ZoomOutExit())
                .show();
    }

    /**
     * 显示账号切换弹框
     */
    private void showSwitchDialog(Activity activity) {
        // Same replace-then-show steps as showLoginDialog, but opens the dialog in "switch" mode.
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, "switch", true);
        loginDialog.showAnim(new BounceTopEnter())
                .dismissAnim(new ZoomOutExit())
                .show();
    }


    /**
     * Same replace-then-show steps, with the "default_account" mode string.
     */
    private void showDefaultAccountDialog(Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, "default_account", true);
        loginDialog.showAnim(new BounceTopEnter())
                .dismissAnim(new ZoomOutExit())
                .show();
    }

    /**
     * Reached only when no current account is stored, so autoLogin is false. The empty
     * LoginCallback is enough because handleLoginResponse later shows the welcome dialog, and that
     * dialog reports success to loginCallback.
     */
    private void loginWithChannel() {
        AccountApi.requestChannelLogin(activity, new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // The URL passed here is used by handleLoginResponse only to tag the request-error
                // event if parsing fails.
                handleLoginResponse(activity, UrlConfig.visitorRegUrl, response.data, null, true, new LoginCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(String errorMsg) {

                    }
                });
            }

            @Override
            public void onError(int code, String errorMsg) {
                // onLoginFail only clears loginInProgress and logs; it notifies no one.
                onLoginFail(activity, errorMsg, true);
                // No dialog is up in this flow, so the game hears of the failure.
                loginCallback.onFailed(errorMsg);
            }
        }, DeviceIdPrefs.getLoginCount(activity).equals("0") ? "1" : "2");
    }

    /**
     * 校验账号密码
     */
    private void showVerifyDialog(Activity activity) {
        // Same first-login rule as in loginWithChannel: "1" while the login count is "0",
        // otherwise "2".
        String queryType = DeviceIdPrefs.getLoginCount(activity).equals("0") ? "1" : "2";
        // login calls this only after loadAccount returned a non-null account, so info is not
        // checked here.
        final AccountInfo info = com.dalterio.module.login.AccountStore.loadAccount(activity);
        String thirdData;
        try {
            // The stored display name and password are packed into the bind request. If packing
            // fails, the game is told at once and no dialog is shown.
            thirdData = com.dalterio.module.login.AccountStore.encodeLoginRequest(activity, info.getDisplayName(), info.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
            loginCallback.onFailed("make request error.");
            return;
        }
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }
        // The dialog gets autoLogin as its flag. Closing it without pressing switch sends the bind
        // request with the stored credentials; pressing switch opens the switch dialog instead.
        verifyDialog = new WelcomeDialog(activity, autoLogin, info.getDisplayName() ,new WelcomeDialog.DismissListener() {
                    @Override
                    public void onDismissed(boolean clickSwitchBtn) {
                        if (!clickSwitchBtn) {
                            AccountApi.requestChannelBind(activity, new JsonHttpCallback() {

                                @Override
                                public void onDataReceived(ApiResponse response) {
                                    // The stored password is passed as the fallback password;
                                    // handleLoginResponse replaces it only when the reply carries
                                    // its own mpwd.
                                    handleLoginResponse(activity, UrlConfig.loginUrl, response.data, info.getPassword(), true, new LoginCallback() {

                                        @Override
                                        public void onSuccess() {
                                            // Success is reported here, not in showWelcomeDialog,
                                            // because autoLogin is true on this path and
                                            // handleLoginResponse skips the welcome dialog. It
                                            // runs from inside handleLoginResponse, before any
                                            // real-name or activation dialogs appear.
                                            loggedIn = true;
                                            DeviceIdPrefs.setLoginState(activity, true);
                                            loginInProgress = false;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("uid", AccountCache.uid);
                                            bundle.putString("uname", AccountCache.userName);
                                            bundle.putString("vname", AccountCache.displayName);
                                            bundle.putString("token", AccountCache.token);
                                            loginCallback.onSuccess(bundle);
                                            FloatWindowManager.dismissDialog();
                                            if (AccountCache.isVisitor) {
                                                showVisitorBindTips(activity);
                                            }
                                        }

                                        @Override
                                        public void onFailed(String errorMsg) {
                                            // Called by handleLoginResponse only when the login
                                            // dialog is showing; the catch there also calls
                                            // loginCallback.onFailed itself.
                                            loginCallback.onFailed("data parse error.");
                                        }
                                    });
                                }

                                @Override
                                public void onError(int code, String errorMsg) {
                                    // Clearing autoLogin first means the next handleLoginResponse,
                                    // run from the login dialog, will show the welcome dialog and
                                    // report success.
                                    autoLogin = false;
                                    showLoginDialog(activity);
                                }
                            }, thirdData, queryType);
                        } else {
                            switchAccountAfterBind(activity);
                        }
                    }
                });
        verifyDialog.show();
    }

    /**
     * 欢迎弹框中选择切换账号
     */
    final void switchAccountAfterBind(Activity activity) {
        // Clears autoLogin for the same reason as the error path above: a login finished from the
        // switch dialog must report through showWelcomeDialog.
        autoLogin = false;
        showSwitchDialog(activity);
    }

    /**
     * 显示切换账号弹框
     */
    public void switchAccount(Activity activity, RSActionCallback callback) {
        // Unlike login, this entry never uses auto-login, and the game's callback goes into
        // switchCallback, leaving loginCallback unchanged.
        this.activity = activity;
        loginInProgress = true;
        autoLogin = false;
        this.switchCallback = callback;
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        // The switch layout is used only when the account list is non-empty and a current account
        // is stored; otherwise the plain login layout is shown. In both cases the third argument
        // is false.
        if (AccountStore.getAccounts(activity) != null && !AccountStore.getAccounts(activity).isEmpty() && com.dalterio.module.login.AccountStore.loadAccount(activity) != null) {
            loginDialog = new LoginDialog(activity, "switch", false);
            loginDialog.showAnim(new BounceTopEnter())
                    .dismissAnim(new ZoomOutExit())
                    .show();
        } else {
            loginDialog = new LoginDialog(activity, "login", false);
            loginDialog.showAnim(new BounceTopEnter())
                    .dismissAnim(new ZoomOutExit())
                    .show();
        }
    }

    /**
     * 处理登录接口返回的数据
     */
    public void handleLoginResponse(final Activity activity, String url, String response, String mpwd, final boolean isLoginFlow, LoginCallback callback) {
        // Every cached and saved identity field is cleared before parsing. If the reply cannot be
        // parsed, no earlier account stays marked as logged in.
        loggedIn = false;
        AccountCache.clear();
        DeviceIdPrefs.setUid(activity, "");
        DeviceIdPrefs.setUserName(activity, "");
        DeviceIdPrefs.setDisplayName(activity, "");
        DeviceIdPrefs.setPassword(activity, "");
        DeviceIdPrefs.setVisitor(activity, false);
        DeviceIdPrefs.setToken(activity, "");
        try {
            JSONObject root = new JSONObject(response);
            JSONObject child = null;
            String loginPwd = "";
            // access_token is optional; if it is missing, the token keeps the value left by
            // AccountCache.clear.
            if (root.has("access_token")) {
                AccountCache.token = root.getString("access_token");
            }
            // u_info is decrypted with the app key into JSON in which uid, uname, vname and
            // reg_type are required. A missing key throws and ends in the catch below.
            if (root.has("u_info")) {
                AccountCache.userInfo = root.getString("u_info");
                String userInfo = CryptoUtils.decrypt(AccountCache.userInfo, DeviceIdPrefs.getAppKey(activity));
                child = new JSONObject(userInfo);
                AccountCache.uid = child.getString("uid");
                AccountCache.userName = child.getString("uname");
                AccountCache.displayName = child.getString("vname");
                AccountCache.regType = child.getString("reg_type");
                if (child.has("mpwd")) {
                    loginPwd = child.getString("mpwd");
                }
                // bind_info is itself a JSON string; mobile, email and id are each copied only
                // when present.
                if (child.has("bind_info")) {
                    String bindInfo = child.getString("bind_info");
                    if (!TextUtils.isEmpty(bindInfo)) {
                        AccountCache.bindInfo = bindInfo;
                        JSONObject bindObj = new JSONObject(bindInfo);
                        if (bindObj.has("mobile")) {
                            AccountCache.mobile = bindObj.getString("mobile");
                        }
                        if (bindObj.has("email")) {
                            AccountCache.email = bindObj.getString("email");
                        }
                        if (bindObj.has("id")) {
                            AccountCache.idCard = bindObj.getString("id");
                        }
                    }
                }
                // Only login types "7" and "4" record an event, with is_reg "true" choosing the
                // registration event over the login event. Other login types record nothing.
                if (child.has("is_reg")) {
                    if (TextUtils.equals("true", child.getString("is_reg"))) {
                        if ("7".equals(LoginPage.loginType)) {
                            EventTracker.onEvent(activity, "login_button_qq_reg_done");
                        } else {
                            if ("4".equals(LoginPage.loginType)) {//微信注册成功
                                EventTracker.onEvent(activity, "login_button_weixin_reg_done");
                            }
                        }
                    } else {
                        if ("7".equals(LoginPage.loginType)) {
                            EventTracker.onEvent(activity, "login_button_qq_done");
                        } else {
                            if ("4".equals(LoginPage.loginType)) {//微信登录成功
                                EventTracker.onEvent(activity, "login_button_weixin_done");
                            }
                        }
                    }
                }
            }


            // A password supplied by the server wins over the caller's. Example: loginWithChannel
            // passes null, so the saved password stays null unless the reply includes mpwd.
            if (!TextUtils.isEmpty(loginPwd)) {
                mpwd = loginPwd;
            }
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setUserName(AccountCache.userName);
            accountInfo.setDisplayName(AccountCache.displayName);
            accountInfo.setPassword(mpwd);

            // reg_type "3" marks a visitor account, which goes into the visitor list; any other
            // value is saved as a regular account.
            if (AccountCache.regType.equals("3")) {
                AccountCache.isVisitor = true;
                //游客帐号
                accountInfo.setVisitor(true);
                AccountStore.addVisitorAccount(activity, accountInfo);
            } else {
                AccountCache.isVisitor = false;
                //渠道账号
                accountInfo.setVisitor(false);
                AccountStore.addAccount(activity, accountInfo);
            }
            DeviceIdPrefs.setUid(activity, AccountCache.uid);
            DeviceIdPrefs.setUserName(activity, AccountCache.userName);
            DeviceIdPrefs.setDisplayName(activity, AccountCache.displayName);
            DeviceIdPrefs.setPassword(activity, mpwd);
            DeviceIdPrefs.setVisitor(activity, AccountCache.isVisitor);
            DeviceIdPrefs.setToken(activity, AccountCache.token);
            DeviceIdPrefs.setLogoutFlag(activity, false);
            // The saved count must be a decimal string; a non-numeric value throws and lands in
            // the catch. Example: "0" becomes "1", which makes later requests send query type "2".
            String count = String.valueOf(Integer.parseInt(DeviceIdPrefs.getLoginCount(activity)) + 1);
            DeviceIdPrefs.setLoginCount(activity, count);
            com.dalterio.module.login.AccountStore.saveAccount(activity, accountInfo);
            if (root.has("float_icon")) {
                FloatIconHelper.setFloatIcon(root.getString("float_icon"));
            }
            // The caller's success runs after the account is saved but before the real-name,
            // activation and welcome steps. Those steps run later from dialog and helper
            // callbacks, so failures there do not reach this catch.
            callback.onSuccess();
            final Bundle bundle = new Bundle();
            bundle.putString("uid", AccountCache.uid);
            bundle.putString("uname", AccountCache.userName);
            bundle.putString("vname", AccountCache.displayName);
            bundle.putString("token", AccountCache.token);
            // The steps run in a fixed order: real-name check, then app activation from
            // app_active, then server dialogs, then the welcome dialog. The welcome dialog is
            // skipped when autoLogin is set, because success was already reported.
            checkIdCard(activity, child, new IdVerifyDialog.VerifyCallback() {
                @Override
                public void onClosed() {
                    String appActive = "";
                    try {
                        if (root.has("app_active")) {
                            appActive = root.getString("app_active");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppActiveHelper.checkActive(activity, appActive, new AppActiveHelper.Callback() {
                        @Override
                        public void onActive() {
                            handleDialogs(activity, root);
                            if (!autoLogin) {
                                showWelcomeDialog(activity, AccountCache.displayName, isLoginFlow, bundle);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log(TAG, "login exception --> " + e.toString());
            EventTracker.onRequestError(activity, url);
            // The LoginCallback hears of the failure only while the login dialog is showing. The
            // game callback chosen by isLoginFlow is always told. Example: on the auto-login path
            // no login dialog is open, so only loginCallback gets "data parse error.".
            if (loginDialog != null && loginDialog.isShowing()) {
                callback.onFailed("data parse error.");
            }
            if (isLoginFlow) {
                loginCallback.onFailed("data parse error.");
            } else {
                switchCallback.onFailed("data parse error.");
            }
        }
    }

    /**
     * Any open real-name dialog is dismissed before the new one replaces it. canClose and the
     * callback are passed straight to IdVerifyDialog.
     */
    private void showRealNameDialog(Activity activity, boolean canClose,
                                    IdVerifyDialog.VerifyCallback callback) {
        if (realNameDialog != null && realNameDialog.isShowing()) {
            realNameDialog.dismiss();
        }
        realNameDialog = null;
        realNameDialog = new IdVerifyDialog(activity, canClose, callback);
        realNameDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }


    /**
     * The dialog is shown only when id_confirm is "0" and state is not "0". State "1" opens a
     * closable dialog and "2" a non-closable one. State "3" opens a closable dialog when force is
     * "1"; otherwise it opens a non-closable dialog and asks the platform for certification. In
     * those cases verifyCallback is given to the dialog and the method returns. In every other
     * case, and on any exception, verifyCallback.onClosed runs at once, so login continues.
     */
    private void checkIdCard(Activity activity, JSONObject child, IdVerifyDialog.VerifyCallback verifyCallback) {
        try {
            if (child != null && child.has("id_card")) {
                JSONObject idCardOpt = child.getJSONObject("id_card");
                String isOpenStr = JsonUtil.getString(idCardOpt, "id_confirm");
                String verifyTypeStr = JsonUtil.getString(idCardOpt, "verify_type");
                String limitTime = JsonUtil.getString(idCardOpt, "login_game_time_limit");
                // verify_type is cached even when no dialog follows.
                AccountCache.verifyType = verifyTypeStr;
                if (isOpenStr.equals("0")) {
                    String state = idCardOpt.getString("state");
                    if (!state.equals("0")) {
                        if (state.equals("1")) {
                            showRealNameDialog(activity, true, verifyCallback);
                            return;
                        } else if (state.equals("2")) {
                            showRealNameDialog(activity, false, verifyCallback);
                            return;
                        } else if (state.equals("3")) {
                            if (idCardOpt.getString("force").equals("1")) {
                                showRealNameDialog(activity, true, verifyCallback);
                            } else {
                                showRealNameDialog(activity, false, verifyCallback);
                                // Marks that platform certification is still pending before the
                                // request is sent.
                                AccountCache.pendingCertification = true;
                                OnLineService.getInstance().requestPlatformCertification(new OnLineService.CertificationCallback() {
                                    @Override
                                    public void onCertification(JSONObject jsonObject) {
                                        // The platform's state picks the next dialog: 1 closable,
                                        // 2 not closable, and 3 defers to confirm_state (1
                                        // closable, 2 not closable). Any other value opens
                                        // nothing. Each dialog opened here replaces the current
                                        // one and has an empty callback, so closing it does not
                                        // run the login chain.
                                        int certificationState = JsonUtil.getInt(jsonObject, "state");
                                        switch (certificationState) {
                                            case 1:
                                                showRealNameDialog(UserManager.this.activity, true, new IdVerifyDialog.VerifyCallback() {
                                                    @Override
                                                    public void onClosed() {
                                                    }
                                                });
                                                break;
                                            case 2:
                                                showRealNameDialog(UserManager.this.activity, false, new IdVerifyDialog.VerifyCallback() {
                                                    @Override
                                                    public void onClosed() {

                                                    }
                                                });
                                                break;
                                            case 3:
                                                int confirmState = JsonUtil.getInt(jsonObject, "confirm_state");
                                                if (confirmState == 1) {
                                                    showRealNameDialog(UserManager.this.activity, true, new IdVerifyDialog.VerifyCallback() {
                                                        @Override
                                                        public void onClosed() {

                                                        }
                                                    });
                                                } else if (confirmState == 2) {
                                                    showRealNameDialog(UserManager.this.activity, false, new IdVerifyDialog.VerifyCallback() {
                                                        @Override
                                                        public void onClosed() {

                                                        }
                                                    });
                                                }
                                                break;
                                        }
                                    }
                                });
                            }
                            return;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        verifyCallback.onClosed();
    }

    /**
     * Both keys are optional and handled independently. "logined" opens a web dialog whose flag is
     * true when its state is "1", and mobile_bind with state 1 offers phone binding. Exceptions
     * are swallowed, so the welcome dialog that follows still appears.
     */
    private void handleDialogs(Activity activity, JSONObject root) {
        try {
            if (root.has("dialog")) {
                JSONObject dialogs = root.getJSONObject("dialog");
                if (dialogs != null) {
                    if (dialogs.has("logined")) {
                        JSONObject dialog = dialogs.getJSONObject("logined");
                        if (dialog != null) {
                            String url = JsonUtil.getString(dialog, "url");
                            BrowserUtils.showWebDialog(activity, "1".equals(JsonUtil.getString(dialog, "state")), url);
                        }
                    }
                    if (dialogs.has("mobile_bind")) {
                        JSONObject dialog = dialogs.getJSONObject("mobile_bind");
                        if (dialog != null) {
                            int mobileState = JsonUtil.getInt(dialog, "state");
                            if (mobileState == 1) {
                                MobileBindDialog mobileBindDialog = new MobileBindDialog(activity);
                                mobileBindDialog.setCallback(new MobileBindDialog.Callback() {
                                    @Override
                                    public void onCancel() {
                                        EventTracker.onEvent(activity, "ball_phone_button_no");
                                    }

                                    @Override
                                    public void onConfirm() {
                                        EventTracker.onEvent(activity, "ball_phone_button_yes");
                                        // Confirming first asks the server whether the account has
                                        // an empty password before the bind screen opens.
                                        checkEmptyPassword(activity);
                                    }
                                }).showAnim(new BounceBottomEnter())
                                        .dismissAnim(new ZoomOutExit())
                                        .dimEnabled(true)
                                        .show();
                                EventTracker.onEvent(activity, "ball_phone_index");
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkEmptyPassword(final Activity activity) {
        AccountApi.fetchEmptyPasswordStatus(activity, new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // is_empty defaults to true when missing. Example: {"is_empty":false} opens mobile
                // binding at once, while a missing or true value sends pwd, or an empty string
                // when pwd is absent, to verifyPassword.
                boolean isEmpty = true;
                try {
                    String token = "";
                    JSONObject json = new JSONObject(response.data);
                    if (json.has("is_empty")) {
                        isEmpty = json.getBoolean("is_empty");
                    }
                    if (json.has("pwd")) {
                        token = json.getString("pwd");
                    }
                    if (!isEmpty) {
                        SJoySdkCore.getInstance().showMobileBind();
                    } else {
                        verifyPassword(token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventTracker.onRequestError(activity, UrlConfig.thirdCheckEmptyUrl);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                ToastUtils.showShort(UserManager.this.activity, errorMsg);
            }
        });
    }


    /**
     * checkPassword can throw while building the request, which is reported as a toast. On a
     * reply, the f_token and the "Third" source are stored in RebindState before mobile binding
     * opens, so the bind screen can read them.
     */
    private void verifyPassword(String token) {
        try {
            UserApi.checkPassword(activity, token, new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    try {
                        RebindState.token = new JSONObject(response.data).getString("f_token");
                        RebindState.source = "Third";
                        SJoySdkCore.getInstance().showMobileBind();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventTracker.onRequestError(activity, UrlConfig.checkPwdUrl);
                        ToastUtils.showShort(activity, "校验密码服务端数据解析异常！");
                    }
                }

                @Override
                public void onError(int code, String errorMsg) {
                    ToastUtils.showShort(UserManager.this.activity, errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(activity, "校验密码数据组装异常！");
        }
    }

    /**
     * 登录后显示欢迎回来
     */
    private void showWelcomeDialog(final Activity activity, String userName,
                                   final boolean isLoginFlow, final Bundle bundle) {

        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }

        // Closing is automatic when autoLogin is set or switch mode is on; both values are handed
        // to the dialog as its flag.
        verifyDialog = new WelcomeDialog(activity, autoLogin || DeviceIdPrefs.isSwitchMode(activity), userName, new WelcomeDialog.DismissListener() {
            @Override
            public void onDismissed(boolean clickSwitchBtn) {

                // Success is reported when the dialog closes, whether or not switch was pressed.
                // The game callback is chosen by isLoginFlow, matching the entry that started this
                // login.
                loggedIn = true;
                DeviceIdPrefs.setLoginState(activity, true);

                loginInProgress = false;
                if (isLoginFlow) {
                    loginCallback.onSuccess(bundle);
                } else {
                    switchCallback.onSuccess(bundle);
                }

                FloatWindowManager.dismissDialog();

                // Visitors are prompted to bind a real account right after login, and the prompt
                // is recorded as an event.
                if (AccountCache.isVisitor) {
                    EventTracker.onEvent(activity, "ball_visitor_index");
                    showVisitorBindTips(activity);
                }
            }
        });

        verifyDialog.show();
    }

    final void showVisitorBindTips(final Activity activity) {
        // Texts come from string resources looked up by name. "Next time" only records an event;
        // confirming records one and opens the user center.
        BrowserUtils.showConfirmDialog(activity, true,
                activity.getString(ResUtils.getStringId("rsdk_common_visitor_bind_tips", activity)),
                activity.getString(ResUtils.getStringId("rsdk_common_next_time", activity)),
                activity.getString(ResUtils.getStringId("rsdk_common_to_setting", activity)),
                new CommonCallbacks.CancelableCallback() {

                    @Override
                    public void onCancel() {
                        EventTracker.onEvent(activity, "ball_visitor_button_no");
                    }

                    @Override
                    public void onConfirm() {
                        EventTracker.onEvent(activity, "ball_visitor_button_yes");
                        SJoySdkCore.getInstance().showUserCenter();
                    }
                });
    }


    /**
     * 登录失败处理
     * 此时不显示账号列表弹框
     */
    public void onLoginFail(Activity activity, String errorMsg, boolean isLoginFlow) {
        // Only clears loginInProgress and logs; callers must notify the game themselves, as
        // loginWithChannel does.
        loginInProgress = false;
        Logger2.log(TAG, "LoginFail --> " + "\n" + "errorMsg --> " + errorMsg + "\n" + "isLoginFlow --> " + isLoginFlow);
    }

    /**
     * Closes all three tracked dialogs and clears loggedIn, but leaves the activity, callbacks and
     * cached account as they are.
     */
    public void dismissDialogs() {
        loggedIn = false;
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

        loginDialog = null;

        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
        verifyDialog = null;

        if (realNameDialog != null && realNameDialog.isShowing()) {
            realNameDialog.dismiss();
        }
        realNameDialog = null;

    }

    /**
     * Internal result of handleLoginResponse. onSuccess fires once the account is saved and before
     * the real-name and welcome steps; onFailed receives "data parse error." only while the login
     * dialog is showing.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailed(String errorMsg);
    }

}
