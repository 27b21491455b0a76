/*
 * Drives SJoyMSDK through init and a visitor login on a Robolectric activity, then checks the
 * floating ball added to the activity's content view and the FloatPanelDialog that a tap on it
 * opens. StubServerProcess answers every request. Its settings are reset in setUp and adjusted per
 * test, and its log is read both to pick up the verification codes it sent and to confirm which
 * endpoints were called. The helpers build on each other in order: login, then openSafety, then
 * bindPhone or codeForNew. Each step waits through await until the UI reaches the state the next
 * step needs. Panel views are looked up by resource name in the newest showing FloatPanelDialog,
 * so a closed panel reads as absent rather than failing the lookup.
 */
package com.dalterio.module.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.floatwindow.data.SafeFlags;
import com.dalterio.module.floatwindow.view.FloatPanelDialog;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.UserManager;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.sdk.SJoySdkCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServerProcess;

/**
 * The float ball and its panel after an own-platform visitor login through SJoyMSDK, with the
 * server stand-in behind every request.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * login grants both permissions to the application before doInit, so init always runs with
     * them held.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;
    /**
     * A CopyOnWriteArrayList allows adds while await's contains check or its failure message
     * iterates, in case a callback arrives off the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Only init and login outcomes are recorded, because no test here waits on switch, pay, logout
     * or exit.
     */
    private final SJoyMsdkCallback callback = new SJoyMsdkCallback() {
        public void onInitSuccess() { events.add("init"); }
        public void onInitFail(String msg) { events.add("initFail:" + msg); }
        public void onLoginSuccess(Bundle b) { events.add("login"); }
        public void onLoginFail(String msg) { events.add("loginFail:" + msg); }
        public void onUserSwitchSuccess(Bundle b) { }
        public void onUserSwitchFail(String msg) { }
        public void onPaySuccess(Bundle b) { }
        public void onPayFail(String msg) { }
        public void onLogoutSuccess() { }
        public void onLogoutFail(String msg) { }
        public void onExitGameSuccess() { }
        public void onExitGameFail() { }
    };

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset StubServerProcess with own_platform on. Later set calls
        // inside a test only add to this baseline.
        StubServerProcess.reset();
        StubServerProcess.set("own_platform", "1");
        // Nulls the private static instance field of both singletons by reflection, so the next
        // getInstance builds a fresh one. Without this, init and login state from an earlier test
        // would carry into this one.
        for (Class<?> c : new Class<?>[] {SJoyMSDK.class, UserManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the tapped-entry flags live for the process; each test is a fresh start
        SafeFlags.phoneChecked = SafeFlags.emailChecked = SafeFlags.verifyChecked = false;
        // setup() takes the activity through create, start and resume, so it is resumed before any
        // SDK call.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity goes away: the ball and the panel with it, before the next test. */
    @After
    public void tearDown() throws Exception {
        // settle after onDestroy lets already-posted work run now, instead of inside the next
        // test's looper.
        SJoySdkCore.getInstance().onDestroy();
        settle();
    }

    /**
     * Polls up to 600 rounds. Each round advances the main looper's clock by 100 ms and sleeps 20
     * ms of real time so request threads can answer. That allows about 60 s of looper time and at
     * least 12 s of wall time before the assertion fails with the recorded events and the latest
     * toast.
     */
    private void await(String what, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(what + " did not happen; events " + events + ", toast " + ShadowToast.getTextOfLatestToast(),
                cond.getAsBoolean());
    }

    /** Lets answers already on their way arrive. */
    private void settle() throws InterruptedException {
        // A fixed 20 rounds (2 s of looper time, at least 400 ms real) with no condition. It is
        // used before asserting that something did not happen, or before reading state a late
        // answer could still change.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Walks the shown dialogs from newest to oldest and returns the newest one of the type that is
     * still showing. Dismissed dialogs stay in the list, which is why isShowing is checked.
     * Returns null when none matches.
     */
    private <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        return null;
    }

    /**
     * The order is required: grant permissions, doInit, wait for the init callback, userLogin,
     * wait for LoginDialog, then press the visitor button and wait for the login callback.
     */
    private void login() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("init", () -> events.contains("init"));
        SJoyMSDK.getInstance().userLogin(activity);
        await("login dialog", () -> shown(LoginDialog.class) != null);
        LoginDialog dialog = shown(LoginDialog.class);
        dialog.findViewById(ResUtils.getViewId("rsdk_user_login_visitor_btn", activity)).performClick();
        await("visitor login", () -> events.contains("login"));
    }

    /**
     * The ball is taken to be the last child of android.R.id.content. Returns null when the
     * content view has no children.
     */
    private View ball() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
    }

    private boolean ballShown() {
        return ball() != null && ball().getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null both when no panel is showing and when the id is not found. The unchecked cast
     * only fails where the caller uses the result as the wrong view type.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V v(String id) {
        FloatPanelDialog panel = shown(FloatPanelDialog.class);
        return panel == null ? null : (V) panel.findViewById(ResUtils.getViewId(id, activity));
    }

    /**
     * isShown also requires every ancestor to be visible, so a view on a hidden page of the panel
     * counts as not visible even when its own visibility is VISIBLE.
     */
    private boolean visible(String id) {
        View view = v(id);
        return view != null && view.isShown();
    }

    private void click(String id) {
        View view = v(id);
        // Naming the id in the assertion makes a missing view report which id was missing, rather
        // than failing with a NullPointerException.
        assertNotNull(id, view);
        view.performClick();
    }

    private void type(String id, String text) {
        ((EditText) v(id)).setText(text);
    }

    /** The last code the stand-in sent to a phone or an e-mail. */
    private static String code(String to) {
        // Quoting the account makes the dots in an e-mail address match literally. The loop keeps
        // the last match in the whole log, so after a resend the newest code wins. For example,
        // log lines "CODE 13800000001 1234" and later "CODE 13800000001 5678" give "5678". Returns
        // null when no code was sent to that account.
        Matcher m = Pattern.compile("CODE " + Pattern.quote(to) + " (\\d+)").matcher(StubServerProcess.log());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /**
     * settle after the phone row appears lets the overview's own load answer arrive, so the tip
     * icons reflect server state before a test reads them.
     */
    private void openSafety() throws InterruptedException {
        await("ball", this::ballShown);
        ball().performClick();
        await("safety page", () -> visible("rsdk_fw_as_ml_phone_rl"));
        settle();
    }

    /** Asks a code for the new account on the wizard's second step and types it in. */
    private void codeForNew(String account) throws InterruptedException {
        // Waits until the log holds a code for this exact account, then settles so the send answer
        // reaches the page before the code is typed. Saving is left to the caller.
        type("rsdk_fw_as_cb_c_p_et", account);
        click("rsdk_fw_as_cb_c_c_btn");
        await("code to " + account, () -> code(account) != null);
        settle();
        type("rsdk_fw_as_cb_c_c_tv", code(account));
    }

    /** With nothing bound, the phone row goes straight to the new-phone step. */
    private void bindPhone(String phone) throws InterruptedException {
        click("rsdk_fw_as_ml_phone_rl");
        await("bind step", () -> visible("rsdk_fw_as_cb_c_ll"));
        // With nothing bound, the verify-old-account layout must stay hidden while the new-account
        // layout shows.
        assertFalse(visible("rsdk_fw_as_cb_v_ll"));
        codeForNew(phone);
        click("rsdk_fw_as_cb_v_save_btn");
        await("bound", () -> visible("rsdk_fw_as_cb_s_ll"));
        click("rsdk_fw_as_cb_s_confirm_btn");
        await("back on safety page", () -> visible("rsdk_fw_as_ml_phone_rl"));
        // The final settle lets the overview's reload finish, so the next row tap sees fresh bound
        // state.
        settle();
    }

    /**
     * Pause hides the ball and resume shows it. A configuration change while paused also shows it,
     * even without onResume.
     */
    @Test
    public void ballShowsAfterLoginHidesOnPauseAndReturnsOnResumeAndRotation() throws Exception {
        login();
        await("ball", this::ballShown);
        SJoyMSDK.getInstance().onPause();
        assertFalse(ballShown());
        SJoyMSDK.getInstance().onResume();
        assertTrue(ballShown());
        // turned while in the background: the turn brings the ball back
        SJoyMSDK.getInstance().onPause();
        RuntimeEnvironment.setQualifiers("+land");
        // Confirms the qualifier change took effect before the new configuration is handed to the
        // SDK.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        SJoyMSDK.getInstance().onConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue(ballShown());
    }

    @Test
    public void ballStaysAwayWhenInitTurnsTheSwitchOff() throws Exception {
        // Set before login so the init answer carries the switch off. The ball must then stay
        // hidden after login and after onResume.
        StubServerProcess.set("float_switch", "0");
        login();
        settle();
        assertFalse(ballShown());
        SJoyMSDK.getInstance().onResume();
        assertFalse(ballShown());
    }

    @Test
    public void tapOpensSafetyPageWithATipOnEachUnboundEntry() throws Exception {
        login();
        openSafety();
        // All three tips show because setUp cleared SafeFlags and the fresh visitor has nothing
        // bound.
        assertTrue(visible("rsdk_fw_as_phone_tips_img"));
        assertTrue(visible("rsdk_fw_as_email_tips_img"));
        assertTrue(visible("rsdk_fw_as_verify_tips_img"));
        // header back on the overview closes the panel
        click("rsdk_fw_header_back_rl");
        await("panel closed", () -> shown(FloatPanelDialog.class) == null);
    }

    @Test
    public void phoneBindsDirectlyAndWrongOrEmptyCodesAreRefused() throws Exception {
        login();
        openSafety();
        click("rsdk_fw_as_ml_phone_rl");
        await("bind step", () -> visible("rsdk_fw_as_cb_c_ll"));
        assertEquals("绑定手机", ((TextView) v("rsdk_fw_header_title_tv")).getText().toString());
        // Requesting a code with an empty phone field must raise the expected toast text without
        // any request being waited on.
        click("rsdk_fw_as_cb_c_c_btn");
        assertEquals("请输入您的手机号！", ShadowToast.getTextOfLatestToast());
        codeForNew("13800000001");
        // An empty code is refused by toast. The wrong code "000000" gets the server's message and
        // the success layout stays hidden. Only the logged code completes the bind.
        type("rsdk_fw_as_cb_c_c_tv", "");
        click("rsdk_fw_as_cb_v_save_btn");
        assertEquals("请输入您的验证码！", ShadowToast.getTextOfLatestToast());
        type("rsdk_fw_as_cb_c_c_tv", "000000");
        click("rsdk_fw_as_cb_v_save_btn");
        await("wrong code message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visible("rsdk_fw_as_cb_s_ll"));
        type("rsdk_fw_as_cb_c_c_tv", code("13800000001"));
        click("rsdk_fw_as_cb_v_save_btn");
        await("success step", () -> visible("rsdk_fw_as_cb_s_ll"));
        assertEquals("绑定成功", ((TextView) v("rsdk_fw_as_cb_s_tv")).getText().toString());
        click("rsdk_fw_as_cb_s_confirm_btn");
        await("back on safety page", () -> visible("rsdk_fw_as_ml_phone_rl"));
        settle();
        // Binding the phone leaves the e-mail entry's tip in place.
        assertTrue(visible("rsdk_fw_as_email_tips_img"));
        assertTrue(StubServerProcess.log().contains("/bind/Mobile/_do"));
    }

    @Test
    public void emailBindsThroughTheBoundPhoneAndTheOverviewShowsItBound() throws Exception {
        login();
        openSafety();
        bindPhone("13800000002");
        click("rsdk_fw_as_ml_email_rl");
        await("select page", () -> visible("rsdk_fw_as_sl_phone_rl"));
        // The bound phone is shown masked: 13800000002 keeps its first three and last four digits,
        // giving 138****0002. The e-mail row is hidden because no e-mail is bound yet.
        assertEquals("138****0002", ((TextView) v("rsdk_fw_as_sl_phone_tv")).getText().toString());
        assertFalse(visible("rsdk_fw_as_sl_email_rl"));
        click("rsdk_fw_as_sl_phone_rl");
        await("verify step", () -> visible("rsdk_fw_as_cb_v_ll"));
        assertEquals("138****0002", ((TextView) v("rsdk_fw_as_cb_v_p_tv")).getText().toString());
        // Pressing next with an empty code field is refused by toast before any code is requested.
        click("rsdk_fw_as_cb_v_next_btn");
        assertEquals("请输入您的验证码！", ShadowToast.getTextOfLatestToast());
        click("rsdk_fw_as_cb_v_c_btn");
        await("code to the bound phone", () -> code("13800000002") != null);
        type("rsdk_fw_as_cb_v_c_tv", "000000");
        click("rsdk_fw_as_cb_v_next_btn");
        await("wrong code message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible("rsdk_fw_as_cb_v_ll"));
        type("rsdk_fw_as_cb_v_c_tv", code("13800000002"));
        click("rsdk_fw_as_cb_v_next_btn");
        await("new-account step", () -> visible("rsdk_fw_as_cb_c_ll"));
        // the e-mail field takes text
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) v("rsdk_fw_as_cb_c_p_et")).getInputType() & InputType.TYPE_MASK_CLASS);
        codeForNew("player@mail.example");
        click("rsdk_fw_as_cb_v_save_btn");
        await("success step", () -> visible("rsdk_fw_as_cb_s_ll"));
        click("rsdk_fw_as_cb_s_confirm_btn");
        await("select page again", () -> visible("rsdk_fw_as_sl_phone_rl"));
        // the overview reloads on the way back; its tip now follows the bound e-mail alone
        SafeFlags.emailChecked = false;
        click("rsdk_fw_header_back_rl");
        await("overview", () -> visible("rsdk_fw_as_ml_email_rl"));
        await("e-mail shown bound", () -> !visible("rsdk_fw_as_email_tips_img"));
        // The log shows that the bound phone's code was checked before the e-mail bind request was
        // sent.
        assertTrue(StubServerProcess.log().contains("/vcode/Check/_do"));
        assertTrue(StubServerProcess.log().contains("/bind/Email/_do"));
    }

    @Test
    public void realNameRowOpensTheRealNameForm() throws Exception {
        login();
        openSafety();
        // Asserting absence first makes the later await prove that the row tap opened the form.
        assertNull(shown(IdVerifyDialog.class));
        click("rsdk_fw_as_ml_verify_rl");
        await("real-name form", () -> shown(IdVerifyDialog.class) != null);
    }

    @Test
    public void userCentreAndMobileBindCallsOpenTheirPages() throws Exception {
        login();
        await("ball", this::ballShown);
        // showUserCenter opens the panel on the safety overview. After it closes, showMobileBind
        // opens the panel directly on the new-phone step with the bind-phone title.
        SJoySdkCore.getInstance().showUserCenter();
        await("user centre", () -> visible("rsdk_fw_as_ml_phone_rl"));
        click("rsdk_fw_header_back_rl");
        await("panel closed", () -> shown(FloatPanelDialog.class) == null);
        SJoySdkCore.getInstance().showMobileBind();
        await("mobile bind page", () -> visible("rsdk_fw_as_cb_c_ll"));
        assertEquals("绑定手机", ((TextView) v("rsdk_fw_header_title_tv")).getText().toString());
    }
}
