/*
 * Robolectric tests that walk the login dialog's registration and find-password pages from end to
 * end. setUp clears the UserManager singleton and StubServerProcess state, then opens the login
 * dialog. Each test clicks through the pages, expects the toasts the pages or the server send, and
 * reads the verification codes that the server writes to its log. Replies come back off the main
 * thread, so await alternates advancing the main looper with real sleeps until a condition holds.
 * The view helper always looks in the newest LoginDialog that is showing, so the helpers follow
 * page changes without holding view references.
 */
package com.dalterio.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MUmengConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServerProcess;

/**
 * The login dialog's registration and find-password pages, opened as the program opens them
 * (UserManager.login on an activity), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndFindPasswordTest {

    private Activity activity;
    /** Game callbacks: "ok:uid/uname" or "fail:msg". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each outcome becomes one string, so tests can match a success with a regex such as
     * "ok:\d+/sj\d+" and split the user name off after the slash.
     */
    private final RSActionCallback callback = new RSActionCallback() {
        public void onSuccess(Bundle b) {
            events.add("ok:" + b.getString("uid") + "/" + b.getString("uname"));
        }

        public void onFailed(String msg) {
            events.add("fail:" + msg);
        }

        public void onCancel(String msg) {
            events.add("cancel:" + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears StubServerProcess state, including its log, so accounts and codes from an earlier
        // test cannot satisfy this one.
        StubServerProcess.reset();
        // Reflection sets the private static instance to null, so getInstance below builds a new
        // UserManager instead of reusing the previous test's logged-in state.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MAppConfig.initConfig(activity);
        MUmengConfig.initPlatformUmengConfig(activity);
        UserManager.getInstance().login(activity, callback);
        // setUp returns only once the login page's login button exists, so every test starts on
        // that page.
        await("login page", () -> view("rsdk_user_login_login_btn") != null);
    }

    private void await(String what, BooleanSupplier cond) throws InterruptedException {
        // Up to 300 rounds, each advancing the looper by 100 ms and sleeping 20 ms of real time:
        // about 30 s of looper time and at least 6 s of wall time before it gives up.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The failure message carries the recorded events and the last toast, which shows why a
        // wait timed out.
        assertTrue(what + " did not happen; events " + events + ", toast " + ShadowToast.getTextOfLatestToast(),
                cond.getAsBoolean());
    }

    private void awaitToast(String text) throws InterruptedException {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginDialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards and skips dismissed ones; returning null
        // is how tests check that the login dialog has closed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof LoginDialog && dialogs.get(i).isShowing()) return (LoginDialog) dialogs.get(i);
        }
        return null;
    }

    /** A view of the page the login dialog shows now, or null. */
    @SuppressWarnings("unchecked")
    private <V extends View> V view(String id) {
        LoginDialog dialog = dialog();
        // The unchecked cast lets callers assign the result straight to Button or EditText; a
        // wrong type fails at that assignment with ClassCastException.
        return dialog == null ? null : (V) dialog.findViewById(ResUtils.getViewId(id, activity));
    }

    private void click(String id) {
        View v = view(id);
        // Fails with the id named instead of a NullPointerException when the current page lacks
        // that view.
        assertNotNull(id + " not shown", v);
        v.performClick();
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks id and expects the toast text, from the page itself or the server. */
    private void clickExpecting(String id, String toast) throws InterruptedException {
        // Clearing the toast first stops an identical toast from an earlier click from satisfying
        // the wait at once.
        ShadowToast.reset();
        click(id);
        awaitToast(toast);
    }

    private static String post(String path, String body) throws Exception {
        // Posts a form body straight to the server, bypassing the dialog; the tests use this to
        // create and bind accounts beforehand.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://sy.gamesdk.example/sdk/v1" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Any reply without code 200 fails the test, with the reply itself as the message.
        assertTrue(reply, reply.contains("\"code\":200"));
        return reply;
    }

    /** The last code the server sent to contact. */
    private static String codeSentTo(String contact) {
        // Pattern.quote keeps the contact literal; the loop keeps the last match, so after a
        // resend the newest code wins, e.g. log lines "CODE 138... 1111" then "CODE 138... 2222"
        // yield 2222.
        Matcher m = Pattern.compile("CODE " + Pattern.quote(contact) + " (\\d+)").matcher(StubServerProcess.log());
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("no code sent to " + contact, code);
        return code;
    }

    @Test
    public void phoneRegistrationChecksItsFieldsCountsDownAndLogsTheNewUserIn() throws Exception {
        click("rsdk_user_login_registr_btn");
        // The register button checks its fields in order: phone, code, password, agreement. Each
        // prompt appears only once the fields before it are filled.
        clickExpecting("rsdk_user_rp_register_btn", "请输入您的手机号码！");
        clickExpecting("rsdk_user_rp_code_get_code_btn", "请输入您的手机号码！");
        type("rsdk_user_rp_phone_et", "13800000001");
        clickExpecting("rsdk_user_rp_register_btn", "请输入短信验证码！");
        type("rsdk_user_rp_code_et", "1");
        clickExpecting("rsdk_user_rp_register_btn", "请输入您的密码！");
        type("rsdk_user_rp_pwd_et", "phonepw1");
        // The agreement box starts checked: one click unchecks it so the agreement prompt appears,
        // and the second click checks it again.
        click("rsdk_user_rp_agree_ibtn");
        clickExpecting("rsdk_user_rp_register_btn", "请同意云帆用户协议及隐私政策！");
        click("rsdk_user_rp_agree_ibtn");
        // None of the refused clicks reached the server's mobile-registration endpoint.
        assertFalse(StubServerProcess.log().contains("MobileReg"));

        clickExpecting("rsdk_user_rp_code_get_code_btn", "验证码已发送");
        Button getCode = view("rsdk_user_rp_code_get_code_btn");
        // After a code is sent, the button's text becomes a seconds countdown such as "59 S" and
        // the button stops taking clicks.
        await("countdown", () -> getCode.getText().toString().matches("\\d+ S"));
        assertFalse(getCode.isClickable());
        // A wrong code is refused by the server and nobody logs in.
        clickExpecting("rsdk_user_rp_register_btn", "验证码错误");
        assertTrue(events.isEmpty());

        // Typing the real code from the server log lets the same registration go through.
        type("rsdk_user_rp_code_et", codeSentTo("13800000001"));
        click("rsdk_user_rp_register_btn");
        await("login callback", () -> !events.isEmpty());
        assertTrue(events.toString(), events.get(0).matches("ok:\\d+/sj\\d+"));
        // A successful registration closes the login dialog and saves the account with the
        // password typed on the page.
        assertNull(dialog());
        AccountInfo saved = AccountStore.getSavedAccounts(activity).get(0);
        assertEquals(events.get(0).split("/")[1], saved.getUserName());
        assertEquals("phonepw1", saved.getPassword());
    }

    @Test
    public void accountRegistrationFillsAGeneratedNameAndItsLinksReturnToTheirPage() throws Exception {
        click("rsdk_user_login_registr_btn");
        // The agreement opened from the phone page returns there.
        click("rsdk_user_rp_agree_btn");
        assertEquals("用户协议", text("rsdk_user_user_agreement_title"));
        click("rsdk_user_user_agreement_back_btn");
        assertNotNull(view("rsdk_user_rp_phone_et"));

        // Switches to account registration, whose name field is filled in asynchronously, hence
        // the wait for a non-empty name.
        click("rsdk_user_pr_register_btn");
        await("generated name", () -> view("rsdk_user_ra_name_et") != null && !text("rsdk_user_ra_name_et").isEmpty());
        String name = text("rsdk_user_ra_name_et");
        String pwd = text("rsdk_user_ra_pwd_et");
        // The generated password is 8 characters long and is the one saved after registering.
        assertEquals(8, pwd.length());

        // Opened from the account page, both links come back to it, fields kept.
        click("rsdk_user_ra_agree_privacy_policy_btn");
        assertEquals("隐私政策", text("rsdk_user_user_agreement_title"));
        click("rsdk_user_user_agreement_back_btn");
        assertEquals(name, text("rsdk_user_ra_name_et"));
        click("rsdk_user_ra_agree_btn");
        assertEquals("用户协议", text("rsdk_user_user_agreement_title"));
        click("rsdk_user_user_agreement_back_btn");
        assertEquals(name, text("rsdk_user_ra_name_et"));

        // As on the phone page, the agreement box starts checked, so one click unchecks it.
        click("rsdk_user_ra_agree_ibtn");
        clickExpecting("rsdk_user_ra_register_btn", "请同意示例用户协议及隐私政策！");
        click("rsdk_user_ra_agree_ibtn");
        click("rsdk_user_ra_register_btn");
        await("login callback", () -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).endsWith("/" + name));
        // Account registration goes through the AccountReg endpoint.
        assertTrue(StubServerProcess.log().contains("/reg/AccountReg/_do"));
        assertEquals(pwd, AccountStore.getSavedAccounts(activity).get(0).getPassword());
    }

    @Test
    public void lookupRefusesAnEmptyAccountAndSendsAnUnknownOneToTheNotice() throws Exception {
        click("rsdk_user_find_pwd_btn");
        // An empty account is refused by the page before any lookup.
        clickExpecting("rsdk_user_fpm_confirm_account_btn", "请输入您的账号！");
        type("rsdk_user_fpm_name_et", "nobody99");
        // An unknown name gets the server's refusal toast and then the cannot-find page.
        clickExpecting("rsdk_user_fpm_confirm_account_btn", "账号不存在");
        await("cannot-find notice", () -> view("rsdk_user_fpc_back_ibtn") != null);
        click("rsdk_user_fpc_back_ibtn");
        // Going back from the cannot-find page keeps the name that was typed.
        assertEquals("nobody99", text("rsdk_user_fpm_name_et"));

        // An account with neither phone nor e-mail bound ends there too.
        post("/reg/AccountReg/_do", "uname=unbound1&pwd=secret1");
        type("rsdk_user_fpm_name_et", "unbound1");
        click("rsdk_user_fpm_confirm_account_btn");
        await("cannot-find notice", () -> view("rsdk_user_fpc_back_ibtn") != null);
    }

    @Test
    public void passwordIsResetThroughThePhoneCodeAndTheNewOneLogsIn() throws Exception {
        // Sets up an account, asks for a bind code for the phone and binds it with the code read
        // from the log.
        post("/reg/AccountReg/_do", "uname=finder01&pwd=oldpass1");
        post("/Mobile/_do", "mobile=13900000002&type=bind");
        post("/bind/Mobile/_do", "uname=finder01&mobile=13900000002&vcode=" + codeSentTo("13900000002"));

        click("rsdk_user_find_pwd_btn");
        type("rsdk_user_fpm_name_et", "finder01");
        click("rsdk_user_fpm_confirm_account_btn");
        await("method page", () -> view("rsdk_user_fps_phone_type_rl") != null);
        // The bound phone is masked as its first 3 and last 4 digits around four stars.
        assertEquals("139****0002", text("rsdk_user_fps_phone_tv"));
        // The e-mail method is hidden because only a phone is bound.
        assertEquals(View.GONE, view("rsdk_user_fps_email_type_rl").getVisibility());

        click("rsdk_user_fps_phone_type_rl");
        assertTrue(text("rsdk_user_fpv_had_bound_tv"), text("rsdk_user_fpv_had_bound_tv").endsWith(" 139****0002"));
        // The next button requires a code before it sends anything.
        clickExpecting("rsdk_user_fpv_next_btn", "请输入您的验证码！");
        clickExpecting("rsdk_user_fpv_code_get_code_btn", "验证码已发送");
        // "000000" differs from the logged code, so the server refuses it.
        type("rsdk_user_fpv_code_et", "000000");
        clickExpecting("rsdk_user_fpv_next_btn", "验证码错误");
        type("rsdk_user_fpv_code_et", codeSentTo("13900000002"));
        click("rsdk_user_fpv_next_btn");
        await("new-password page", () -> view("rsdk_user_fps_new_pwd_et") != null);

        // The new-password page checks in order: new password empty, confirmation empty, the two
        // not equal, and only then asks the server.
        clickExpecting("rsdk_user_fps_next_btn", "请输入您的新密码！");
        type("rsdk_user_fps_new_pwd_et", "newpass1");
        clickExpecting("rsdk_user_fps_next_btn", "请再次输入您的密码！");
        type("rsdk_user_fps_confirm_new_pwd_et", "newpass2");
        clickExpecting("rsdk_user_fps_next_btn", "两次输入的密码不一致！");
        type("rsdk_user_fps_confirm_new_pwd_et", "newpass1");
        clickExpecting("rsdk_user_fps_next_btn", "密码修改成功");

        // Back on the login page with the saved account and its new password filled in.
        await("login page", () -> view("rsdk_user_login_login_btn") != null);
        // The saved account now holds the new password, and the login page is filled from it.
        AccountInfo saved = AccountStore.getSavedAccounts(activity).get(0);
        assertEquals("finder01", saved.getUserName());
        assertEquals("newpass1", saved.getPassword());
        assertEquals("finder01", text("rsdk_user_login_user_name_et"));
        // Logging in with the filled fields succeeds as finder01.
        click("rsdk_user_login_login_btn");
        await("login callback", () -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).endsWith("/finder01"));
    }
}
