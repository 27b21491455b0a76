/*
 * Exercises UserManager.login and switchAccount on a Robolectric activity through LoginDialog's
 * pages. StubServerProcess answers the requests, and its settings are used to force failures,
 * extra dialogs and an activation step. Every game callback is flattened into one string in
 * events, so tests assert on the order and content of those strings. Accounts are created directly
 * by an HTTPS form post in register, then logged in through the UI, which saves them to
 * AccountStore so later switch pages can offer them. setUp resets the server settings, clears the
 * UserManager singleton and runs both config inits on a fresh activity before any login starts.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.constants.PrefKeys;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.common.MobileBindDialog;
import com.dalterio.module.login.data.AccountCache;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MUmengConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServerProcess;

/**
 * The own-platform login as SJoySdkCore starts it: UserManager.login/switchAccount on an
 * activity, the login dialog's pages, the Umeng stand-in and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private Activity activity;
    /** Every game callback as one line: "login:uid/uname/vname/token", "switch:..." or "fail:msg". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Both callbacks record the same way and differ only in their tag, so a switch result is told
     * apart from a login by its prefix.
     */
    private final RSActionCallback loginCb = record("login"), switchCb = record("switch");

    private RSActionCallback record(final String tag) {
        return new RSActionCallback() {
            public void onSuccess(Bundle b) {
                // Joins four bundle strings with "/". A missing key appears as "null". For
                // example, uid 7, uname a, vname a and token t give "login:7/a/a/t".
                events.add(tag + ":" + b.getString("uid") + "/" + b.getString("uname") + "/" + b.getString("vname") + "/" + b.getString("token"));
            }

            public void onFailed(String msg) {
                events.add("fail:" + msg);
            }

            public void onCancel(String msg) {
                // Cancels get their own prefix, so hasEvent("fail:") never counts them.
                events.add("cancel:" + msg);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        StubServerProcess.reset();
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the UserManager singleton so each test's login starts with no logged-in user in
        // memory.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both config inits run on the new activity before any test calls login.
        MAppConfig.initConfig(activity);
        MUmengConfig.initPlatformUmengConfig(activity);
    }

    private void await(String what, BooleanSupplier cond) throws InterruptedException {
        // Up to 300 rounds: 30 s of looper time and at least 6 s of wall time, after which the
        // assertion fails with the recorded events.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(what + " did not happen; events " + events, cond.getAsBoolean());
    }

    /** Runs the looper a while so that late answers would have arrived. */
    private void settle() throws InterruptedException {
        // 30 rounds (3 s of looper time) with no condition, used before asserting that no callback
        // arrived.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void register(String name, String pwd) throws Exception {
        // The cast requires an https URL. The body is not URL-encoded, so names and passwords here
        // are kept to letters and digits.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://sy.gamesdk.example/sdk/v1/reg/AccountReg/_do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uname=" + name + "&pwd=" + pwd).getBytes(StandardCharsets.UTF_8));
        }
        // Registration only counts as done when the answer body contains "code":200.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
    }

    private <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(String id) {
        LoginDialog dialog = shown(LoginDialog.class);
        // Unlike a null-returning lookup, a missing login dialog fails the test at once, naming
        // the cause.
        assertNotNull("no login dialog", dialog);
        return (V) dialog.findViewById(ResUtils.getViewId(id, activity));
    }

    private boolean hasEvent(String prefix) {
        for (String e : events) {
            if (e.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Types name and password on the login page and presses login, until the game hears back. */
    private void loginOnPage(String name, String pwd) throws InterruptedException {
        // Waits only for the page to be ready. The outcome of the press must be awaited by the
        // caller.
        await("login page", () -> shown(LoginDialog.class) != null && view("rsdk_user_login_login_btn") != null);
        ((EditText) view("rsdk_user_login_user_name_et")).setText(name);
        ((EditText) view("rsdk_user_login_user_pwd_et")).setText(pwd);
        view("rsdk_user_login_login_btn").performClick();
    }

    private void loginAs(String name, String pwd) throws InterruptedException {
        UserManager.getInstance().login(activity, loginCb);
        loginOnPage(name, pwd);
        // Matches any "login:" event, so tests that log in again clear events first.
        await("login callback", () -> hasEvent("login:"));
    }

    private void setAutoLogin() {
        // commit writes synchronously, so the flag is stored before the next login reads
        // preferences.
        activity.getSharedPreferences(PrefKeys.PREF_NAME, 0).edit().putBoolean(PrefKeys.RSDK_AUTO_LOGIN_SUPPORT, true).commit();
    }

    @Test
    public void accountLoginReachesTheGameAndTheAccountIsOfferedNextTime() throws Exception {
        register("player01", "secret1");
        loginAs("player01", "secret1");
        // Stripping "login:" and splitting on "/" gives uid, uname, vname and token. Both name
        // fields must equal the typed account.
        String[] got = events.get(0).substring("login:".length()).split("/");
        assertEquals(4, got.length);
        assertFalse(got[0].isEmpty());
        assertEquals("player01", got[1]);
        assertEquals("player01", got[2]);
        assertFalse(got[3].isEmpty());
        assertTrue(StubServerProcess.log().contains("/sdk/v1/Login/_do"));
        // Both AccountStore classes must hold the account, the saved list also keeping the
        // password.
        assertEquals("secret1", AccountStore.getSavedAccounts(activity).get(0).getPassword());
        assertEquals("player01", com.dalterio.module.login.AccountStore.loadAccount(activity).getUserName());
        // The dialog must be closed after a successful login.
        assertFalse(shown(LoginDialog.class) != null);

        UserManager.getInstance().login(activity, loginCb);
        // With a saved account, the next login opens the switch page showing that account instead
        // of the blank login page.
        await("switch page", () -> shown(LoginDialog.class) != null && view("rsdk_user_ls_user_name_tv") != null);
        assertEquals("player01", ((TextView) view("rsdk_user_ls_user_name_tv")).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndNoCallback() throws Exception {
        register("player02", "secret2");
        UserManager.getInstance().login(activity, loginCb);
        loginOnPage("player02", "wrong22");
        await("error toast", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // settle before the emptiness check gives a late callback time to arrive. None may arrive,
        // the dialog must stay open and nothing may be saved.
        settle();
        assertTrue(events.toString(), events.isEmpty());
        assertNotNull(shown(LoginDialog.class));
        assertTrue(AccountStore.getSavedAccounts(activity).isEmpty());
    }

    @Test
    public void visitorRegistersThenLogsInTheSavedVisitorAndIsRemindedToBind() throws Exception {
        UserManager.getInstance().login(activity, loginCb);
        await("login page", () -> shown(LoginDialog.class) != null && view("rsdk_user_login_visitor_btn") != null);
        view("rsdk_user_login_visitor_btn").performClick();
        await("visitor login", () -> hasEvent("login:"));
        // The visitor button registers through VisitorReg and marks the session as a visitor.
        assertTrue(StubServerProcess.log().contains("/reg/VisitorReg/_do"));
        assertTrue(AccountCache.isVisitor);
        // Splitting "login:uid/..." on ":" or "/" puts the uid at index 1.
        String uid = events.get(0).split("[:/]")[1];
        await("bind tip", () -> shown(com.dalterio.module.common.ConfirmDialog.class) != null);

        // The saved visitor logs in again from the switch page's "other account" login page.
        UserManager.getInstance().switchAccount(activity, switchCb);
        await("switch page", () -> shown(LoginDialog.class) != null && view("rsdk_user_lw_other_login_btn") != null);
        view("rsdk_user_lw_other_login_btn").performClick();
        // On the login page reached through "other account", the visitor button must log the saved
        // visitor in again with the same uid, reported through the switch callback.
        view("rsdk_user_login_visitor_btn").performClick();
        await("saved visitor login", () -> events.size() == 2);
        assertEquals("switch:" + uid, events.get(1).split("/")[0]);
        // Both one-click requests carry the account type, "1" for the default type "0".
        String log = StubServerProcess.log();
        // The \b boundaries keep "type=10" or "xtype=1" from matching. Because "." stops at a line
        // end, type=1 must sit on the same log line as the path.
        assertTrue(log, Pattern.compile("/reg/VisitorReg/_do .*\\btype=1\\b").matcher(log).find());
        assertTrue(log, Pattern.compile("/sdk/v1/Login/_do .*\\btype=1\\b").matcher(log).find());
    }

    @Test
    public void failedChannelLoginModeRequestReachesTheGame() throws Exception {
        // With login mode "1", login requests VisitorReg directly without showing the dialog.
        // fail_path and fail_msg make that request fail, so the only event must be "fail:busy".
        DeviceIdPrefs.setLoginMode(activity, "1");
        StubServerProcess.set("fail_path", "/reg/VisitorReg/_do");
        StubServerProcess.set("fail_msg", "busy");
        UserManager.getInstance().login(activity, loginCb);
        await("login failure", () -> hasEvent("fail:"));
        assertEquals(List.of("fail:busy"), events);
        assertNull(shown(LoginDialog.class));
    }

    @Test
    public void qqAndWeChatSignInThroughTheStandInToTheThirdPartyLogin() throws Exception {
        UserManager.getInstance().login(activity, loginCb);
        await("login page", () -> shown(LoginDialog.class) != null && view("rsdk_user_login_qq_btn") != null);
        // The first third-party button must be visible on the login page. Its login must give a
        // callback string containing "/qq_".
        assertEquals(View.VISIBLE, view("rsdk_user_login_qq_btn").getVisibility());
        view("rsdk_user_login_qq_btn").performClick();
        await("qq login", () -> hasEvent("login:"));
        assertTrue(events.get(0), events.get(0).contains("/qq_"));

        UserManager.getInstance().switchAccount(activity, switchCb);
        await("switch page", () -> shown(LoginDialog.class) != null && view("rsdk_user_lw_other_login_btn") != null);
        view("rsdk_user_lw_other_login_btn").performClick();
        // From the switch page's "other account" page, the second third-party button must log in
        // through /third/Login/_do and report to the switch callback.
        view("rsdk_user_login_wechat_btn").performClick();
        await("wechat login", () -> events.size() == 2);
        assertTrue(events.get(1), events.get(1).startsWith("switch:") && events.get(1).contains("/wx_"));
        assertTrue(StubServerProcess.log().contains("/third/Login/_do"));

        // The saved WeChat account logs in again from the switch page with the server's password.
        UserManager.getInstance().switchAccount(activity, switchCb);
        await("switch page", () -> shown(LoginDialog.class) != null && view("rsdk_user_ls_login_btn") != null);
        // The saved account's login button on the switch page logs it in again without going back
        // to the third-party step.
        view("rsdk_user_ls_login_btn").performClick();
        await("saved wechat login", () -> events.size() == 3);
        assertTrue(events.get(2), events.get(2).startsWith("switch:") && events.get(2).contains("/wx_"));
    }

    @Test
    public void autoLoginShowsTheBannerAndLogsInOrChangesAccount() throws Exception {
        register("player03", "secret3");
        loginAs("player03", "secret3");
        events.clear();
        setAutoLogin();

        UserManager.getInstance().login(activity, loginCb);
        // After one successful login and with auto-login on, the next login shows WelcomeDialog
        // and reaches the game with the saved account without any input.
        await("banner", () -> shown(WelcomeDialog.class) != null);
        await("auto login", () -> hasEvent("login:"));
        assertTrue(events.get(0).contains("/player03/"));

        // The banner's change-account button opens the switch page instead.
        UserManager.getInstance().login(activity, loginCb);
        // Waits until the button has a click listener, since clicking it before that would do
        // nothing.
        await("change-account button", () -> shown(WelcomeDialog.class) != null && shown(WelcomeDialog.class)
                .findViewById(ResUtils.getViewId("rsdk_user_wl_change_account_btn", activity)).hasOnClickListeners());
        shown(WelcomeDialog.class).findViewById(ResUtils.getViewId("rsdk_user_wl_change_account_btn", activity)).performClick();
        await("switch page", () -> shown(LoginDialog.class) != null && view("rsdk_user_ls_login_btn") != null);
        // Changing account from the banner must open the switch page without reporting another
        // login.
        assertEquals(1, events.size());
    }

    @Test
    public void afterAFailedAutoLoginAManualLoginStillReachesTheGame() throws Exception {
        register("player04", "secret4");
        loginAs("player04", "secret4");
        events.clear();
        setAutoLogin();
        // Making /Login/_do fail turns the auto-login attempt into a fallback to the login page.
        StubServerProcess.set("fail_path", "/Login/_do");

        UserManager.getInstance().login(activity, loginCb);
        await("fallback login page", () -> shown(LoginDialog.class) != null && view("rsdk_user_login_login_btn") != null);
        StubServerProcess.set("fail_path", "");
        // The manual retry on the fallback page must still reach the game's login callback.
        loginOnPage("player04", "secret4");
        await("manual login", () -> hasEvent("login:"));
    }

    @Test
    public void switchAccountPicksAndRemovesSavedAccountsAndReachesTheSwitchCallback() throws Exception {
        register("player05", "secret5");
        register("player06", "secret6");
        loginAs("player05", "secret5");
        UserManager.getInstance().switchAccount(activity, switchCb);
        await("switch page", () -> shown(LoginDialog.class) != null && view("rsdk_user_lw_other_login_btn") != null);
        view("rsdk_user_lw_other_login_btn").performClick();
        loginOnPage("player06", "secret6");
        // Logging in player06 from "other account" reports through the switch callback as the
        // second event.
        await("second login", () -> events.size() == 2);

        UserManager.getInstance().switchAccount(activity, switchCb);
        await("switch page", () -> shown(LoginDialog.class) != null && view("rsdk_user_ls_extends_ibtn") != null);
        // The switch page offers the most recent account, player06.
        assertEquals("player06", ((TextView) view("rsdk_user_ls_user_name_tv")).getText().toString());
        view("rsdk_user_ls_extends_ibtn").performClick();
        // The dropdown is the application's latest popup window. Each of its rows is one saved
        // account.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        assertEquals(2, rows.getChildCount());
        // Removing the first saved account leaves the other one picked.
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, AccountStore.getSavedAccounts(activity).size());
        assertEquals("player05", ((TextView) view("rsdk_user_ls_user_name_tv")).getText().toString());
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(popup.isShowing());

        view("rsdk_user_ls_login_btn").performClick();
        await("switch login", () -> events.size() == 3);
        // Logging in the picked account reports through the switch callback with player05's name.
        assertTrue(events.get(2), events.get(2).startsWith("switch:") && events.get(2).contains("/player05/"));
    }

    @Test
    public void serverAskedDialogsFollowTheLogin() throws Exception {
        register("player07", "secret7");
        // These settings make the login answer ask for a web notice and for mobile binding. Both
        // dialogs must be showing after the login callback.
        StubServerProcess.set("login_dialog", "https://sy.gamesdk.example/sdk/v5/html/notice/notice.html");
        StubServerProcess.set("mobile_bind", "1");
        loginAs("player07", "secret7");
        assertNotNull(shown(MobileBindDialog.class));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        boolean web = false;
        // The web dialog is matched by class-name suffix because it is nested inside BrowserUtils.
        // Any showing instance counts.
        for (Dialog d : dialogs) web |= d.getClass().getName().endsWith("BrowserUtils$WebDialog") && d.isShowing();
        assertTrue(dialogs.toString(), web);
    }

    @Test
    public void code500ShowsTheHelpIconWhichOpensTheHelpPage() throws Exception {
        // A 500 from /Login/_do must reveal the help icon. The icon opens CommonWebActivity with a
        // webUrl containing "error", and no game callback fires.
        StubServerProcess.set("fail_path", "/Login/_do");
        StubServerProcess.set("fail_code", "500");
        UserManager.getInstance().login(activity, loginCb);
        loginOnPage("player08", "secret8");
        await("help icon", () -> view("rsdk_user_need_help").getVisibility() == View.VISIBLE);
        view("rsdk_user_need_help").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("webUrl"), started.getStringExtra("webUrl").contains("error"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void activationGateHoldsTheLoginUntilACodeIsAccepted() throws Exception {
        register("player09", "secret9");
        // With app_active on, a successful password login is held behind an AlertDialog asking for
        // a code. settle confirms nothing reached the game meanwhile.
        StubServerProcess.set("app_active", "1");
        UserManager.getInstance().login(activity, loginCb);
        loginOnPage("player09", "secret9");
        await("code dialog", () -> shown(android.app.AlertDialog.class) != null);
        settle();
        assertTrue(events.isEmpty());
        android.app.AlertDialog code = shown(android.app.AlertDialog.class);
        ((EditText) shadowOf(code).getView()).setText("ABCD1234");
        code.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await("login after activation", () -> hasEvent("login:"));
        assertTrue(StubServerProcess.log().contains("/Active/_do"));
    }
}
