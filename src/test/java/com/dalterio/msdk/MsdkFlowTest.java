/*
 * Exercises the SDK as a game calls it. Each test gets an activity, a fresh SJoyMSDK facade and a
 * reset stub server, then calls init, login, pay, switch, exit or lifecycle methods and waits for
 * the callback events, dialogs or server log entries these should produce. The channel side is
 * read back through the com.quicksdk Sdk and User classes, and the server side through
 * StubServerProcess.log. Keys set on the server steer failures, updates and own-platform answers.
 * Calls that closely follow another SDK call are spaced about 300 ms apart so the facade's call
 * throttle does not apply to them.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.common.SplashDialog;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.online.OnLineService;
import com.dalterio.module.update.UpdateDialog;
import com.dalterio.msdk.handler.SdkInitHandle;
import com.quicksdk.Sdk;
import com.quicksdk.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServerProcess;

/**
 * The SDK as the game calls it: SJoyMSDK.getInstance() on an activity, the QuickSDK stand-in as
 * the channel and the server stand-in behind the SDK's URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class MsdkFlowTest {

    /**
     * The permissions that init asks for; tests grant them before doInit to skip the request,
     * except the test that checks the request itself.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** The game's callback: every result as one line, e.g. "login:<token>". */
    private final SJoyMsdkCallback callback = new SJoyMsdkCallback() {
        public void onInitSuccess() { events.add("init"); }
        public void onInitFail(String msg) { events.add("initFail:" + msg); }
        public void onLoginSuccess(Bundle b) { events.add("login:" + b.getString("token")); }
        public void onLoginFail(String msg) { events.add("loginFail:" + msg); }
        public void onUserSwitchSuccess(Bundle b) { events.add("switch:" + b.getString("token")); }
        public void onUserSwitchFail(String msg) { events.add("switchFail:" + msg); }
        public void onPaySuccess(Bundle b) { events.add("pay"); }
        public void onPayFail(String msg) { events.add("payFail:" + msg); }
        public void onLogoutSuccess() { events.add("logout"); }
        public void onLogoutFail(String msg) { events.add("logoutFail:" + msg); }
        public void onExitGameSuccess() { events.add("exit"); }
        public void onExitGameFail() { events.add("exitFail"); }
    };

    @Before
    public void setUp() throws Exception {
        StubServerProcess.reset();
        // A fresh facade for each test, as after an app start (its call throttles keep their times).
        Field instance = SJoyMSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Permissions are not granted here, so each test chooses whether init has to ask for them.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main looper until cond holds, while the server answers. Its clock keeps pace with
     * the real one, which the SDK's call throttle (300 ms) reads.
     */
    private void await(String what, BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds, about 30 s of looper and real time.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(what + " did not happen; events " + events, cond.getAsBoolean());
    }

    /** Runs the looper a second, so that answers on their way would have arrived. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private boolean has(String prefix) {
        // A prefix match, so has("pay") also matches any payFail, and has("login:") matches a
        // login with any token.
        for (String e : events) {
            if (e.startsWith(prefix)) return true;
        }
        return false;
    }

    private void initAndLogin() throws InterruptedException {
        // Granted before doInit, so init goes ahead without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("init", () -> events.contains("init"));
        SJoyMSDK.getInstance().userLogin(activity);
        await("login", () -> has("login:"));
    }

    @Test
    public void initAndChannelLoginReachTheGameWithTheServersToken() throws Exception {
        initAndLogin();
        // The login event is the latest one, so its text after the prefix is the token the server
        // issued.
        String token = events.get(events.size() - 1).substring("login:".length());
        assertFalse(token.isEmpty());
        String log = StubServerProcess.log();
        assertTrue(log, log.contains("/sdk/v1/Init/_do"));
        assertTrue(log, log.contains("/v2/User/login"));
        // The uid the channel login stored is the one the game reads.
        assertFalse(SJoyMSDK.getInstance().getUserUid().isEmpty());
        // A plain channel login leaves the own-platform flag unset.
        assertFalse(DeviceIdPrefs.isSelfOperated(activity));
    }

    @Test
    public void permissionResultsReachThePlatformWhichThenFinishesInit() throws Exception {
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        // Without granted permissions, doInit asks for them and init waits.
        await("permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        assertFalse(events.contains("init"));
        // The result goes in with request code 1; even with both permissions denied, init still
        // completes.
        SJoyMSDK.getInstance().onRequestPermissionsResult(1, PERMS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        await("init", () -> events.contains("init"));
    }

    @Test
    public void serverErrorAtInitReportsInitFail() throws Exception {
        StubServerProcess.set("fail_path", "Init/_do");
        StubServerProcess.set("fail_msg", "maintenance");
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("init failure", () -> has("initFail:"));
        // The server message is wrapped with a fixed prefix, so "maintenance" reaches the game as
        // "server error, msg --> maintenance".
        assertTrue(events.toString(), has("initFail:server error, msg --> maintenance"));
        assertFalse(events.contains("init"));
    }

    @Test
    public void unreachableInitServerClosesTheSplashAndFailsOnce() throws Exception {
        StubServerProcess.set("fail_path", "Init/_do");
        // An HTTP 503 gives init no usable answer at all, unlike the error body in the test above.
        StubServerProcess.set("fail_status", "503");
        // Set so that this init takes the first-init path, which shows the splash.
        SdkInitHandle.firstInit = true;
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("splash", () -> ShadowDialog.getLatestDialog() instanceof SplashDialog);
        Dialog splash = ShadowDialog.getLatestDialog();
        await("init failure", () -> has("initFail:"));
        settle();
        // The next doInit shows no splash of its own, so this one must not stay up.
        assertFalse(splash.isShowing());
        // After settling there is exactly one failure event: no second failure and no init.
        assertEquals(List.of("initFail:can not read local init data."), events);
    }

    @Test
    public void failedChannelLoginCheckReportsLoginFail() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("init", () -> events.contains("init"));
        // The failure is set only after init, so only the login check fails.
        StubServerProcess.set("fail_path", "User/login");
        StubServerProcess.set("fail_msg", "banned");
        SJoyMSDK.getInstance().userLogin(activity);
        await("login failure", () -> has("loginFail:"));
        // Unlike init, the login check passes the server message through unchanged.
        assertTrue(events.toString(), events.contains("loginFail:banned"));
    }

    @Test
    public void channelPayComesBackUnpaid() throws Exception {
        initAndLogin();
        HashMap<String, String> pay = new HashMap<>();
        pay.put("money", "6");
        pay.put("order_no", "cp-1");
        pay.put("order_name", "60 gems");
        pay.put("order_ext", "x");
        pay.put("role_id", "r1");
        pay.put("role_name", "hero");
        pay.put("role_level", "3");
        pay.put("server_id", "s1");
        pay.put("server_name", "one");
        SJoyMSDK.getInstance().userPay(activity, pay);
        // The channel is expected to answer unpaid once the order exists on the server.
        await("pay answer", () -> has("pay"));
        assertTrue(events.toString(), events.contains("payFail:unpaid"));
        assertTrue(StubServerProcess.log().contains("/v2/Channel/createOrder"));

        // Channel data without a goods id fails the pay, and no channel payment starts.
        events.clear();
        StubServerProcess.set("cch_data", "{\"count\":\"1\"}");
        // Waits out the call throttle after the previous pay.
        Thread.sleep(300);
        SJoyMSDK.getInstance().userPay(activity, pay);
        await("refused pay", () -> has("payFail:"));
        settle();
        // Settling first shows that no later event follows the single refusal.
        assertEquals(List.of("payFail:渠道支付参数解析失败"), events);
    }

    @Test
    public void payWithMissingFieldsIsRefused() throws Exception {
        initAndLogin();
        HashMap<String, String> pay = new HashMap<>();
        pay.put("money", "6");
        // Only money is given, so the pay fails with the missing-parameter message.
        SJoyMSDK.getInstance().userPay(activity, pay);
        await("pay answer", () -> has("pay"));
        assertTrue(events.toString(), events.contains("payFail:支付参数为空"));
    }

    @Test
    public void switchLogsOutThenSignsInAgainAndExitIsConfirmed() throws Exception {
        initAndLogin();
        // The first switch after login logs the user out.
        SJoyMSDK.getInstance().userSwitch(activity);
        await("logout", () -> events.contains("logout"));
        // After a logout the game's next switch opens the channel's sign-in again.
        SJoyMSDK.getInstance().userSwitch(activity);
        await("switch", () -> has("switch:"));
        // A later re-init runs no switch that was not asked for.
        Thread.sleep(300);
        // The second init comes after the throttle window; a count of two init events tells it
        // apart from the first.
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("re-init", () -> events.stream().filter("init"::equals).count() == 2);
        settle();
        // One switch event in total shows that the re-init started no switch of its own.
        assertEquals(events.toString(), 1, events.stream().filter(e -> e.startsWith("switch:")).count());

        SJoyMSDK.getInstance().doExitGame(activity);
        await("exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the exit dialog reports exit to the game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("exit", () -> events.contains("exit"));
    }

    @Test
    public void lifecycleAndRoleReportsReachTheChannel() throws Exception {
        initAndLogin();
        SJoyMSDK.getInstance().onPause();
        // The channel keeps the last forwarded call as its state; an activity result also shows
        // its request code, here 42.
        assertEquals("pause", Sdk.getInstance().getState());
        SJoyMSDK.getInstance().onResume();
        assertEquals("resume", Sdk.getInstance().getState());
        SJoyMSDK.getInstance().onActivityResult(42, Activity.RESULT_OK, null);
        assertEquals("activityResult:42", Sdk.getInstance().getState());

        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r7");
        role.put("roleName", "hero");
        role.put("roleLevel", "5");
        role.put("serverId", "s1");
        role.put("serverName", "one");
        // timeCreate is given, so the role reaches the channel without a create-time lookup.
        role.put("timeCreate", "1700000000");
        SJoyMSDK.getInstance().roleEnterGame(role);
        await("role report", () -> User.getInstance().getGameRoleInfo() != null);
        assertEquals("r7", User.getInstance().getGameRoleInfo().getGameRoleID());
    }

    @Test
    public void deviceFlagFromChannelLoginMovesTheNextLoginToTheOwnPlatform() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("init", () -> events.contains("init"));
        // The login answer marks the device as own-platform; the flag is stored while the game
        // hears no login.
        StubServerProcess.set("own_platform", "1");
        SJoyMSDK.getInstance().userLogin(activity);
        await("device flag", () -> DeviceIdPrefs.isSelfOperated(activity));
        Thread.sleep(300);
        // After the throttle window, the next login opens the own sign-in dialog instead of the
        // channel's; that dialog is matched by its simple class name.
        SJoyMSDK.getInstance().userLogin(activity);
        await("own login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("LoginDialog"));
        assertTrue(DeviceIdPrefs.isSelfOperated(activity));
        // Neither login reached the game with a token.
        assertFalse(has("login:"));
    }

    @Test
    public void ownPlatformRoleReportsReachTheServerAndTheWebSocketAndPushesLeaveTheChannelAlone() throws Exception {
        StubServerProcess.set("own_platform", "1");
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("init", () -> events.contains("init"));
        SJoyMSDK.getInstance().userLogin(activity);
        await("own login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("LoginDialog"));
        // The visitor button completes the own-platform sign-in.
        ShadowDialog.getLatestDialog().findViewById(ResUtils.getViewId("rsdk_user_login_visitor_btn", activity)).performClick();
        await("own login", () -> has("login:"));
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r8");
        role.put("roleName", "hero");
        role.put("serverId", "s1");
        role.put("timeCreate", "1700000000");
        // Creation and entry are both reported; the pause keeps the entry outside the throttle
        // window.
        SJoyMSDK.getInstance().roleCreate(role);
        Thread.sleep(300);
        SJoyMSDK.getInstance().roleEnterGame(role);
        // A split length above 2 needs at least two occurrences of roleActionCl, one for each
        // report.
        await("role reports", () -> StubServerProcess.log().split("roleActionCl").length > 2);
        await("web socket", () -> OnLineService.getInstance().isConnected());
        // A 2001 push without a platform page logs the channel out; here there is no channel.
        assertEquals(1, StubServerProcess.push("{\"notify_msg_id\":\"n3\",\"data\":{\"confirm_state\":1,\"dialog\":{\"state\":1,\"pop_type\":1}}}"));
        // One second of looper and real time lets the push be handled before the test checks that
        // no logout followed.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertFalse(has("logout"));
        // Destroy disconnects the web socket opened by entering the game.
        SJoyMSDK.getInstance().onDestroy();
    }

    @Test
    public void translationAndCertificationAnswerThroughTheirCallbacks() throws Exception {
        initAndLogin();
        final List<String> answers = new CopyOnWriteArrayList<>();
        GoogleTranslateListener listener = new GoogleTranslateListener() {
            public void onSuccess(String result) { answers.add(result); }
            public void onFail(String msg) { answers.add("fail:" + msg); }
        };
        // Each answer is awaited before the next call, so list order matches call order.
        SJoyMSDK.getInstance().googleTranslate2("你好", "", "en", listener);
        await("translation", () -> answers.size() == 1);
        SJoyMSDK.getInstance().googleDetectLanguage2("你好", listener);
        await("detection", () -> answers.size() == 2);
        SJoyMSDK.getInstance().googleCheckSupportLanguage2("hello", "xx", listener);
        await("support check", () -> answers.size() == 3);
        // The translation comes back with the target tag before the text, the detection as zh-CN,
        // and the support check for xx as a failure.
        assertEquals("[en] 你好", answers.get(0));
        assertEquals("zh-CN", answers.get(1));
        assertTrue(answers.get(2), answers.get(2).startsWith("fail:"));

        // The channel has no certification page: the game hears a failure, not silence.
        SJoyMSDK.getInstance().showCertification(new RSResultCallback() {
            public void onSuccess(Bundle b) { answers.add("cert"); }
            public void onFail(String msg) { answers.add("certFail"); }
        });
        await("certification", () -> answers.contains("certFail"));
    }

    @Test
    public void offeredUpdateHoldsInitUntilThePlayerAnswers() throws Exception {
        // The server offers an optional update, and external storage is reported mounted before
        // init.
        StubServerProcess.set("update", "optional");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // Init is held while the update dialog is showing; choosing later lets it finish.
        assertFalse(events.contains("init"));
        ShadowDialog.getLatestDialog().findViewById(ResUtils.getId("rsdk_fwui_update_later_btn", activity)).performClick();
        await("init", () -> events.contains("init"));
    }

    @Test
    public void loginReportsTheGyroscopeMovementSinceInit() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The sensor is added before doInit, so it exists when init starts reading it.
        sensors.addSensor(gyroscope);
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        // The first reading, (1, 2, 3), is sent after init; the second, (1.5, 2, 2.25), after the
        // login call.
        sensors.sendSensorEventToListeners(gyro(gyroscope, 1f, 2f, 3f));
        await("init", () -> events.contains("init"));
        SJoyMSDK.getInstance().userLogin(activity);
        sensors.sendSensorEventToListeners(gyro(gyroscope, 1.5f, 2f, 2.25f));
        // The snapshot goes out 200 ms after the login call, before the sign-in answer is handled.
        Thread.sleep(400);
        await("login", () -> has("login:"));
        await("sensor report", () -> StubServerProcess.log().contains("/Xyz/cl"));
        String log = StubServerProcess.log();
        // The report is the first reading minus the second: 1-1.5, 2-2 and 3-2.25 give -0.5, 0 and
        // 0.75, joined by | with six decimals and possibly URL-encoded as %7C.
        assertTrue(log, log.contains("-0.500000%7C0.000000%7C0.750000") || log.contains("-0.500000|0.000000|0.750000"));
    }

    private static SensorEvent gyro(Sensor gyroscope, float x, float y, float z) {
        // Builds a gyroscope event that carries the three axis values.
        return SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(new float[]{x, y, z}).build();
    }
}
