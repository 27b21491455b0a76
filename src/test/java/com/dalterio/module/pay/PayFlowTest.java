/*
 * Drives the pay flow, the customer-service and web dialogs, and the create-time lookup through
 * SJoyMSDK, after setUp has run a full init and channel login. Tests steer the server by keys set
 * on StubServerProcess, call the SDK, then poll the recorded callback events, the latest shown
 * dialog or the server log. The pay helper sleeps before each call so that successive SDK calls
 * fall outside the facade's call throttle. The waits run the main looper alongside real time, so
 * server answers and posted UI work both move forward.
 */
package com.dalterio.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.common.CustomerServiceDialog;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServerProcess;

/**
 * Pay, customer service, web pages and the role create time through SJoyMSDK on an activity, in
 * the channel flow with the server stand-in behind the SDK's URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    private Activity activity;
    /**
     * Copy-on-write, so the wait conditions can iterate the list while callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final SJoyMsdkCallback callback = new SJoyMsdkCallback() {
        public void onInitSuccess() { events.add("init"); }
        // Failures keep their message after the prefix, so tests can match an exact reason such as
        // payFail:pay_cancel.
        public void onInitFail(String msg) { events.add("initFail:" + msg); }
        public void onLoginSuccess(Bundle b) { events.add("login"); }
        public void onLoginFail(String msg) { events.add("loginFail:" + msg); }
        public void onUserSwitchSuccess(Bundle b) { }
        public void onUserSwitchFail(String msg) { }
        public void onPaySuccess(Bundle b) { events.add("pay"); }
        public void onPayFail(String msg) { events.add("payFail:" + msg); }
        public void onLogoutSuccess() { events.add("logout"); }
        public void onLogoutFail(String msg) { }
        public void onExitGameSuccess() { }
        public void onExitGameFail() { }
    };

    @Before
    public void setUp() throws Exception {
        StubServerProcess.reset();
        // The facade singleton is reset by reflection, so every test inits a new one.
        Field instance = SJoyMSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Permissions are granted before doInit, so init does not stop at a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("init", () -> events.contains("init"));
        SJoyMSDK.getInstance().userLogin(activity);
        await("login", () -> events.contains("login"));
    }

    private void await(String what, BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time plus 100 ms sleep, about 30 s in all; the final
        // assertion lists the events seen.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(what + " did not happen; events " + events, cond.getAsBoolean());
    }

    private boolean has(String prefix) {
        // A prefix match, so has("pay") is true for a success and for any payFail.
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    private Dialog awaitDialog(Class<?> type) throws InterruptedException {
        // The latest dialog must both have the given type and be showing; a dismissed one or one
        // of another type keeps the wait going.
        await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String loadedUrl(Dialog dialog) {
        // The first child of the web container is taken as the WebView whose last loaded URL is
        // returned.
        ViewGroup content = dialog.findViewById(ResUtils.getId("rsdk_fwui_web_content_fl", dialog.getContext()));
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    private void pay(String money) throws InterruptedException {
        HashMap<String, String> pay = new HashMap<>();
        pay.put("money", money);
        pay.put("order_no", "cp-1");
        pay.put("order_name", "gems");
        pay.put("order_ext", "x");
        pay.put("role_id", "r1");
        pay.put("role_name", "hero");
        pay.put("role_level", "3");
        pay.put("server_id", "s1");
        pay.put("server_name", "one");
        // The 350 ms pause keeps this call outside the SDK's 300 ms call throttle after the login
        // or a previous pay.
        Thread.sleep(350);
        SJoyMSDK.getInstance().userPay(activity, pay);
    }

    @Test
    public void moneyZeroOpensThePickerWhosePickGoesOnToTheOrderAndWhoseCloseCancels() throws Exception {
        // A money value of "0" opens the amount picker instead of creating an order; closing the
        // picker cancels the pay and no order is created.
        pay("0");
        Dialog picker = awaitDialog(SelectMoneyDialog.class);
        picker.findViewById(ResUtils.getId("rsdk_pay_select_close_btn", activity)).performClick();
        await("cancel", () -> events.contains("payFail:pay_cancel"));
        assertFalse(StubServerProcess.log().contains("Channel/createOrder"));

        pay("0");
        picker = awaitDialog(SelectMoneyDialog.class);
        ViewGroup items = picker.findViewById(ResUtils.getId("rsdk_pay_money_items_ll", activity));
        // The second item is expected to be the 30 amount; picking it orders with money=30, and
        // the channel answers unpaid.
        Button thirty = (Button) items.getChildAt(1);
        assertEquals("30元", thirty.getText().toString());
        thirty.performClick();
        await("channel pay", () -> events.contains("payFail:unpaid"));
        String log = StubServerProcess.log();
        assertTrue(log, log.contains("Channel/createOrder") && log.contains("money=30"));
        // Picking an amount must not also report a cancel, so only the first round's cancel is
        // counted.
        assertEquals(1, events.stream().filter(e -> e.equals("payFail:pay_cancel")).count());
    }

    @Test
    public void serverRefusalsToastOrOpenTheRealNameFormAndFailThePay() throws Exception {
        // Order creation is made to fail with this code and message; the message is expected both
        // in the pay failure and as a toast.
        StubServerProcess.set("fail_path", "Channel/createOrder");
        StubServerProcess.set("fail_code", "-5023");
        StubServerProcess.set("fail_msg", "超出限额");
        pay("6");
        await("refusal", () -> events.contains("payFail:超出限额"));
        assertEquals("超出限额", ShadowToast.getTextOfLatestToast());

        // Clearing the failure path and setting realname makes the server require verification,
        // which fails the pay and opens the ID form.
        StubServerProcess.set("fail_path", "");
        StubServerProcess.set("realname", "1");
        SJoyMSDK.getInstance().onResume();
        pay("6");
        await("unverified", () -> events.contains("payFail:请先完成实名认证"));
        awaitDialog(IdVerifyDialog.class);
    }

    @Test
    public void webPayAnswerOpensThePayPageWithTheTradeData() throws Exception {
        // With web_pay set, the order answer leads to a pay page in a dialog instead of the
        // channel payment.
        StubServerProcess.set("web_pay", "1");
        pay("6");
        Dialog dialog = awaitDialog(WebPayHelper.WebPayDialog.class);
        String url = loadedUrl(dialog);
        assertTrue(url, url.startsWith("https://pay.gamesdk.example/sdk_web/html/pay/pay.html?r_order_no=R"));
        assertTrue(url, url.contains("&money=6&uid="));
        // No result is reported while the page is open; because has is a prefix match, this also
        // rules out any payFail.
        assertFalse(has("pay"));
        // The window keeps the size the dialog gives it, so the page area is not empty.
        shadowOf(Looper.getMainLooper()).idle();
        View page = dialog.findViewById(ResUtils.getId("rsdk_fwui_web_content_fl", activity));
        assertTrue(page.getWidth() + "x" + page.getHeight(), page.getWidth() > 0 && page.getHeight() > 0);
        // Closing the page dialog reports a cancel.
        dialog.findViewById(ResUtils.getId("rsdk_fwui_web_close_btn", activity)).performClick();
        await("cancel", () -> events.contains("payFail:pay_cancel"));
    }

    @Test
    public void customerServiceAndWebPagesOpenInDialogsOrTheBrowser() throws Exception {
        SJoyMSDK.getInstance().openSdkCustomerService(activity);
        Dialog service = awaitDialog(CustomerServiceDialog.class);
        String url = loadedUrl(service);
        // The customer-service page URL must carry a sign parameter.
        assertTrue(url, url.startsWith("https://www.gamesdk.example/sdk/html/service/s_service.html?") && url.contains("sign="));
        // Dismissed so that the next wait can tell the new web dialog apart from this one.
        service.dismiss();

        SJoyMSDK.getInstance().openSdkWebPage(activity, "https://www.gamesdk.example/a.html", "rs_web_dialog_type");
        await("web dialog", () -> ShadowDialog.getLatestDialog() != service && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://www.gamesdk.example/a.html", loadedUrl(ShadowDialog.getLatestDialog()));

        // The browser type opens no dialog; it starts an ACTION_VIEW activity with the given URL.
        SJoyMSDK.getInstance().openSdkWebPage(activity, "https://www.gamesdk.example/b.html", "rs_web_browser_type");
        await("browser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.gamesdk.example/b.html", intent.getDataString());
    }

    @Test
    public void enteringTheGameWithoutCreateTimeFetchesItFromTheServer() throws Exception {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r7");
        role.put("roleName", "hero");
        role.put("roleLevel", "5");
        role.put("serverId", "s1");
        role.put("serverName", "one");
        // No timeCreate is supplied, so the SDK asks the server and writes the answer into this
        // same map, setting timeLevelUp to an empty string.
        SJoyMSDK.getInstance().roleEnterGame(role);
        await("create time", () -> role.get("timeCreate") != null);
        // The create time must be all digits, with no leading zero.
        assertTrue(role.get("timeCreate"), role.get("timeCreate").matches("[1-9]\\d+"));
        assertEquals("", role.get("timeLevelUp"));
        assertTrue(StubServerProcess.log().contains("/Role/getCreatetime"));
    }
}
