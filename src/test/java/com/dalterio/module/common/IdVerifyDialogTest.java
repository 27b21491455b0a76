/*
 * Tests the real-name verification dialog that follows a visitor login. login sets the server's
 * realname state, feeds a visitor login reply to UserManager.handleLoginResponse and keeps the
 * IdVerifyDialog that appears in the dialog field, which the view, type and click helpers then
 * use. State "1" gives a forced dialog with no close button that ignores the back key; "2" and "3"
 * show the close button, and "3" also sends a certification request once the online socket service
 * connects. The loggedOut flag records the result callback, which the tests read as the logout
 * after a switch or a refusal. tearDown shuts the socket service down so no connection outlasts
 * its test.
 */
package com.dalterio.module.common;

import static com.dalterio.module.online.OnlineTests.await;
import static com.dalterio.module.online.OnlineTests.awaitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.login.WelcomeDialog;
import com.dalterio.module.online.OnLineService;
import com.dalterio.module.online.OnlineTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import stubserver.StubServerProcess;

@RunWith(RobolectricTestRunner.class)
public class IdVerifyDialogTest {

    private Activity activity;
    private Dialog dialog;
    /**
     * Set to true by the result callback's onSuccess; tests read it as proof that the user was
     * logged out.
     */
    private final boolean[] loggedOut = new boolean[1];

    @Before
    public void setUp() {
        StubServerProcess.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An app key is stored before login begins.
        DeviceIdPrefs.setAppKey(activity, "lorveren-app-key");
        UserManager.getInstance().login(activity, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
            }

            @Override
            public void onFailed(String msg) {
            }

            @Override
            public void onCancel(String msg) {
            }
        });
        // The result callback is registered after login has started; the tests read its onSuccess
        // as a logout.
        UserManager.getInstance().setResultCallback(new com.dalterio.framework.callback.RSResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                loggedOut[0] = true;
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    @After
    public void tearDown() {
        OnLineService.getInstance().shutdown(activity);
    }

    /** Logs a new visitor in through UserManager with the server's real-name state; returns the dialog. */
    private Dialog login(String realNameState) throws Exception {
        StubServerProcess.set("realname", realNameState);
        // Hands a visitor login reply straight to handleLoginResponse, so no login request has to
        // go out before the verification step.
        UserManager.getInstance().handleLoginResponse(activity, UrlConfig.visitorRegUrl,
                OnlineTests.visitorLogin().toString(), "", true, new UserManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                    }
                });
        // Running the posted work is what shows the dialog; the assertion requires the latest
        // dialog to be a showing IdVerifyDialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IdVerifyDialog && dialog.isShowing());
        return dialog;
    }

    private void connectService() {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        // obtainInstance builds the socket service for the ws URL, then connect sends role r1; the
        // wait ends when the service reports it is connected.
        OnLineService.obtainInstance(UrlConfig.wsUrl).connect(activity, role);
        await(OnLineService.getInstance()::isConnected);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        return (T) dialog.findViewById(ResUtils.getId(name, activity));
    }

    private void type(String field, String text) {
        // Input ids are composed from the field, e.g. "name" gives rsdk_common_vi_name_input_et.
        this.<EditText>view("rsdk_common_vi_" + field + "_input_et").setText(text);
    }

    private void click(String name) {
        view(name).performClick();
        // Idling after the click runs the toasts and dismissals that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forcedDialogChecksEmptyFieldsAndItsSwitchButtonLogsOut() throws Exception {
        login("1");
        // In the forced state the close button is hidden, and the phone row is hidden when no
        // verify type is set.
        assertEquals(View.GONE, view("rsdk_common_iv_title_close").getVisibility());
        assertEquals(View.GONE, view("rsdk_common_vi_phone_rl").getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Fields are checked in order: name, ID number, then agreement. The agreement prompt
        // appears without touching the box, so here it starts unchecked.
        click("rsdk_common_vi_verify_now_btn");
        assertToast("请输入您的姓名！");
        type("name", "张三");
        click("rsdk_common_vi_verify_now_btn");
        assertToast("请输入您的身份证号！");
        type("id", OnlineTests.ADULT_ID);
        click("rsdk_common_vi_verify_now_btn");
        assertToast("请同意用户协议及隐私政策！");

        // The switch-account button closes the dialog and logs the user out.
        click("rsdk_common_iv_switch_account");
        assertFalse(dialog.isShowing());
        assertTrue(loggedOut[0]);
    }

    @Test
    public void serverFormatErrorsShowUnderTheirFields() throws Exception {
        login("2");
        assertEquals(View.VISIBLE, view("rsdk_common_iv_title_close").getVisibility());
        // One click checks the agreement box.
        click("rsdk_common_vi_ra_agree_ibtn");
        type("name", "A1");
        type("id", OnlineTests.ADULT_ID);
        click("rsdk_common_vi_verify_now_btn");
        TextView nameError = view("rsdk_common_vi_name_error_tv");
        // Each round runs the window's pre-draw listeners by hand, so any visibility change that
        // waits on them is applied before the check.
        await(() -> {
            dialog.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            return nameError.getVisibility() == View.VISIBLE;
        });
        // The server rejects "A1" as a name and the message appears under the name field.
        assertEquals("请输入正确的姓名", nameError.getText().toString());

        type("name", "张三");
        // "123" fails the ID format check, which shows under the ID field while the dialog stays
        // open.
        type("id", "123");
        click("rsdk_common_vi_verify_now_btn");
        TextView idError = view("rsdk_common_vi_id_error_tv");
        await(() -> {
            dialog.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            return idError.getVisibility() == View.VISIBLE;
        });
        assertEquals("请输入正确的身份证号码", idError.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void validSubmitClosesLetsTheLoginGoOnAndSendsTheAge() throws Exception {
        login("1");
        // The service is connected before submitting, so the age report can go out over the
        // socket.
        connectService();
        click("rsdk_common_vi_ra_agree_ibtn");
        type("name", "张三");
        type("id", OnlineTests.ADULT_ID);
        click("rsdk_common_vi_verify_now_btn");
        await(() -> !dialog.isShowing());
        assertToast("认证成功！");
        // After a successful check the login continues to the welcome dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        // The socket log must show a real_name action with an age field.
        awaitLog("\"action\":\"real_name\"", "\"age\":\"");
    }

    @Test
    public void deniedLoginShowsTheNightMessageAndLogsOut() throws Exception {
        login("1");
        click("rsdk_common_vi_ra_agree_ibtn");
        type("name", "李四");
        // A minor's ID is refused with the late-night message, which also closes the dialog and
        // logs out.
        type("id", OnlineTests.MINOR_ID);
        click("rsdk_common_vi_verify_now_btn");
        assertToast("现已夜深，请明天8点后再登录游戏！");
        assertFalse(dialog.isShowing());
        assertTrue(loggedOut[0]);
    }

    @Test
    public void verifyTypeTwoAsksForPhoneAndCodeAndCountsDown() throws Exception {
        // Verify type 2 adds the phone and SMS code rows to the dialog.
        StubServerProcess.set("verify_type", "2");
        login("2");
        assertEquals(View.VISIBLE, view("rsdk_common_vi_phone_rl").getVisibility());
        assertEquals(View.VISIBLE, view("rsdk_common_vi_authcode_rl").getVisibility());
        type("name", "张三");
        type("id", OnlineTests.ADULT_ID);
        // Asking for a code with no phone only prompts for the phone.
        click("rsdk_fw_authcode_btn");
        assertToast("请输入您的手机号！");
        type("phone", "13800138000");
        click("rsdk_common_vi_ra_agree_ibtn");
        // Submitting with a phone but no code prompts for the code.
        click("rsdk_common_vi_verify_now_btn");
        assertToast("请输入您的手机验证码！");

        click("rsdk_fw_authcode_btn");
        Button code = view("rsdk_fw_authcode_btn");
        // The code button counts down with text ending in " S" and stays disabled while it runs.
        await(() -> code.getText().toString().endsWith(" S"));
        assertFalse(code.isEnabled());
        awaitLog("CODE 13800138000");
        // Closed during the countdown and shown again, it can send a code again.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(code.isEnabled());
    }

    @Test
    public void stateThreeAsksForThePlatformCertificationOverTheSocket() throws Exception {
        // cert_state 1 is the server's answer to the certification request, which brings the
        // dialog back in forced form.
        StubServerProcess.set("cert_state", "1");
        login("3");
        assertEquals(View.VISIBLE, view("rsdk_common_iv_title_close").getVisibility());
        connectService();
        awaitLog("\"action\":\"certification\"");
        // The answer (state 1) brings the dialog back forced.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, view("rsdk_common_iv_switch_account").getVisibility());
    }
}
