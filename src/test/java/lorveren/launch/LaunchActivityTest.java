/*
 * Drives LaunchActivity end to end through LaunchTestBase.start, which answers the permission
 * request, and then through the engine's NativePlayer, making native calls by name as the game
 * would. Each test checks the result in three places: the files and preferences the resource steps
 * left, the request log StubServerProcess kept, and what the activity or engine recorded (status
 * texts, game messages and Robolectric's shadow log). Server behaviour is set per test with
 * StubServerProcess.set before start. The base class resets that setting and LaunchState before
 * each test.
 */
package lorveren.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.online.OnLineService;
import com.dalterio.plugin.R;
import com.galtania.xxsgz.lorveren_egret.EgretNative;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import lorveren.launch.state.LaunchState;
import stubserver.StubServerProcess;

/** LaunchActivity from its own start: resources, engine, logins and the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends LaunchTestBase {

    /**
     * Resource folder the launch works in. LaunchRulesTest builds the same path, so the two must
     * change together.
     */
    private File gameDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/https/cdn.example/android");
    }

    /**
     * Starts with every permission granted (result 0) and blocks until a login: message has
     * reached the engine. Callers therefore get a player that has passed the whole launch
     * sequence.
     */
    private NativePlayer loggedIn() {
        start(0);
        waitForLogin();
        return activity.egretNative.player;
    }

    @Test
    public void firstRunUnpacksTheBundleTakesTheUpdateAndLogsTheEngineIn() throws Exception {
        // The server reports version 2 while a fresh install holds none. So the bundled
        // default.zip is unpacked first, then update_2.zip is fetched and unpacked after it.
        StubServerProcess.set("res_version", "2");
        NativePlayer player = loggedIn();
        assertTrue(player.running);
        assertEquals("2", Files.readString(new File(gameDir(), "game/version.txt").toPath()));
        assertTrue(new File(gameDir(), "game/main.js").isFile());
        // Both archives are deleted once unpacked. A leftover would mean an unzip step failed and
        // kept its archive, as LaunchRulesTest shows.
        assertFalse(new File(gameDir(), "default.zip").exists());
        assertFalse(new File(gameDir(), "update_2.zip").exists());
        // sp_version records the installed resource version and sp_initial records that the
        // bundled archive was done. The next test seeds exactly these two values to skip both
        // steps.
        SharedPreferences prefs = activity.getSharedPreferences("config", 0);
        assertEquals(2, prefs.getInt("sp_version", 0));
        assertTrue(prefs.getBoolean("sp_initial", false));
        assertTrue(statuses.contains("初始化游戏资源"));
        assertTrue(statuses.contains("开始解压资源: default.zip"));
        assertTrue(statuses.contains("开始下载资源: update_2.zip"));
        assertTrue(statuses.contains("开始解压资源: update_2.zip"));
        // At least one status must end in a percentage such as (37%), coming from the download or
        // unzip progress reports.
        assertTrue(statuses.stream().anyMatch(s -> s.matches(".*\\(\\d+%\\)")));
        String log = StubServerProcess.log();
        assertTrue(log.contains("GET /android/update/update_2.zip"));
        assertTrue(log.contains("GET /xhmicro/login?"));
        // The last message the engine got must be the login prefix plus the exact response stored
        // in LaunchState.pendingUser. Code 1 marks that response a success, the same value
        // handleLoginResponse treats as success in LaunchRulesTest.
        assertEquals("login:" + LaunchState.pendingUser, player.gameMessages.get(player.gameMessages.size() - 1));
        assertTrue(LaunchState.pendingUser.contains("\"code\":1"));
    }

    @Test
    public void laterRunWithTheCurrentVersionStartsTheEngineWithoutDownload() throws Exception {
        // Seeding sp_initial true and sp_version 1, with a game folder present, makes the launch
        // treat resources as installed. With no res_version set on the server, the version check
        // must find nothing newer, so no update path is requested.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putBoolean("sp_initial", true).putInt("sp_version", 1).commit();
        new File(gameDir(), "game").mkdirs();
        Files.writeString(new File(gameDir(), "game/index.html").toPath(), "<html></html>");
        NativePlayer player = loggedIn();
        assertTrue(player.running);
        String log = StubServerProcess.log();
        assertTrue(log.contains("GET /android/version"));
        assertFalse(log.contains("/android/update/"));
        assertFalse(new File(gameDir(), "default.zip").exists());
    }

    @Test
    public void deniedPermissionOffersExitOrSettings() {
        // A result of -1 denies every permission, so the activity shows its explanation dialog
        // instead of going on.
        start(-1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.abc_activitychooserview_choose_application),
                shadowOf(dialog).getTitle().toString());
        // The dialog cannot be dismissed by back or an outside touch, which leaves only its two
        // buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        // Cleared so that the next started activity read below is the one the positive button
        // launches.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Button clicks post their work, so the main looper has to run before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The positive button opens this app's details page in system settings, where the
        // permissions can be granted.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // The negative button finishes the activity, since the launch cannot go on without the
        // permissions.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameShowsItsViewThenStopsTheSplashTimers() {
        NativePlayer player = loggedIn();
        // showGameView puts the engine's root layout into gameContainer but leaves the splash
        // progress running until the game calls stopTimers.
        assertTrue(player.callNative("showGameView", ""));
        assertSame(activity.gameContainer, player.getRootFrameLayout().getParent());
        assertNotNull(activity.progressTimer);
        assertEquals(View.VISIBLE, activity.progressPanel.getVisibility());
        assertTrue(player.callNative("stopTimers", ""));
        // stopTimers clears the progress timer at once. The splash removal is posted, so it is
        // awaited on the looper.
        assertNull(activity.progressTimer);
        waitFor("the splash to go", () -> activity.splashLayout.getParent() == null);
    }

    @Test
    public void gameChargeAndRoleReportsReachTheSdk() {
        NativePlayer player = loggedIn();
        // The charge goes first to the game server's /xhmicro/charge and then to the SDK's
        // createOrder. The subject g1_Gems arrives as order_name=Gems, i.e. only the part after
        // the underscore is sent.
        assertTrue(player.callNative("submitCharge", "{\"money\":\"6\",\"openId\":\"o1\",\"serverId\":\"s1\","
                + "\"serverName\":\"S1\",\"playerId\":\"p1\",\"roleLevel\":\"3\",\"roleName\":\"Rin\","
                + "\"subject\":\"g1_Gems\",\"channelUid\":\"c1\"}"));
        // The SDK pay request is the last one of the charge, so its logged unpaid answer shows the
        // whole chain ran.
        waitFor("the SDK pay, answered unpaid", () -> StubServerProcess.log().contains("message=unpaid"));
        String log = StubServerProcess.log();
        assertTrue(log.contains("GET /xhmicro/charge?") && log.contains("playerId=p1"));
        assertTrue(log.contains("/v2/Channel/createOrder") && log.contains("order_name=Gems"));
        // Sends six report types. The wait below checks that create, enter and up_level reach the
        // server by name, and that extraInfo x travels as lastRoleName.
        for (String type : new String[] {"create", "enter", "up_level", "name_changed", "TASK_FINISH", "HONOR_TYPE"}) {
            assertTrue(player.callNative("reportRoleInfo", "{\"type\":\"" + type + "\",\"roleId\":\"p1\","
                    + "\"roleName\":\"Rin\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"S1\","
                    + "\"timeLevelUp\":\"7\",\"extraInfo\":\"x\"}"));
        }
        waitFor("the role reports", () -> {
            String l = StubServerProcess.log();
            return l.contains("type=create") && l.contains("type=enter") && l.contains("type=up_level")
                    && l.contains("lastRoleName=x");
        });
        for (String kind : new String[] {"generalType", "taskType", "honorType"}) {
            // Each report is logged with one of three type kinds. All three must appear, so the
            // six types must not all fall into one kind.
            assertTrue(kind, ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("type --> " + kind)));
        }
    }

    @Test
    public void refusedGameServerTokenSignsInAgainForANewOne() {
        NativePlayer player = loggedIn();
        String first = LaunchState.pendingUser;
        // An expired token makes the game server refuse the next login, which must trigger a fresh
        // SDK sign-in and a new pendingUser.
        LaunchState.token = "expired";
        activity.requestServerLogin();
        waitFor("the engine told of a new login", () -> player.gameMessages.contains("login:" + LaunchState.pendingUser)
                && !first.equals(LaunchState.pendingUser));
        String log = StubServerProcess.log();
        // Expects one refused request with the old token and three logins in all: the launch's,
        // the refused one, and the one after the new sign-in.
        assertEquals(1, count(log, "access_token=expired"));
        assertEquals(3, count(log, "GET /xhmicro/login?"));
    }

    @Test
    public void switchAccountRestartsTheEngineAndLogsInAgain() {
        NativePlayer first = loggedIn();
        first.callNative("showGameView", "");
        first.callNative("stopTimers", "");
        waitFor("the splash to go", () -> activity.splashLayout.getParent() == null);
        EgretNative old = activity.egretNative;
        // A switch the server refuses is retried after a pause, until the server accepts it.
        StubServerProcess.set("fail_path", "User/login");
        // With User/login failing on the server, the SDK's first switch attempt fails and is
        // logged as a failed switch.
        assertTrue(first.callNative("switchAccount", ""));
        waitFor("a refused switch", () -> switchFailures() > 0);
        // Exactly one failure by this point shows the retry waits instead of repeating at once.
        assertEquals(1, switchFailures());
        StubServerProcess.set("fail_path", "");
        // Clearing the failure lets the retry succeed. A new EgretNative then replaces the old
        // one, the old player stops, and the new player gets its own login.
        waitFor("a new engine told of a login", () -> activity.egretNative != old
                && activity.egretNative.player.gameMessages.stream().anyMatch(m -> m.startsWith("login:")));
        assertFalse(first.running);
        assertTrue(activity.egretNative.player.running);
        // Two game server logins in all: the launch's and the one after the switch. The refused
        // SDK switch never reached the game server.
        assertEquals(2, count(StubServerProcess.log(), "GET /xhmicro/login?"));
    }

    @Test
    public void realNamePushWithoutAChannelPageLogsTheChannelUserOutAndSignsInAgain() {
        NativePlayer first = loggedIn();
        first.callNative("showGameView", "");
        first.callNative("stopTimers", "");
        waitFor("the splash to go", () -> activity.splashLayout.getParent() == null);
        EgretNative old = activity.egretNative;
        // Entering a role comes before waiting for OnLineService's web socket, over which the push
        // below is delivered.
        first.callNative("reportRoleInfo", "{\"type\":\"enter\",\"roleId\":\"p1\",\"roleName\":\"Rin\",\"serverId\":\"s1\"}");
        waitFor("the web socket", () -> OnLineService.getInstance().isConnected());
        // Passed with pop_type 1 is status 2001; the QuickSDK channel has no certification page.
        assertEquals(1, StubServerProcess.push("{\"notify_msg_id\":\"n2\",\"data\":{\"confirm_state\":1,\"dialog\":{\"state\":1,\"pop_type\":1}}}"));
        waitFor("a new engine told of a login", () -> activity.egretNative != old
                && activity.egretNative.player.gameMessages.stream().anyMatch(m -> m.startsWith("login:")));
        // The channel logout shows only as a log line ending in sdkLogout.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).endsWith("sdkLogout")));
        assertEquals(2, count(StubServerProcess.log(), "GET /xhmicro/login?"));
    }

    @Test
    public void ownPlatformWithLoginModeTwoOpensTheDefaultAccountRegisterPage() {
        // own_platform 1 with login_mode 2 make the launch show its own LoginDialog. The register
        // button is found by its resource name through ResUtils, and the mode is kept in
        // DeviceIdPrefs.
        StubServerProcess.set("own_platform", "1");
        StubServerProcess.set("login_mode", "2");
        start(0);
        waitFor("the default-account register page", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().findViewById(ResUtils.getId("rsdk_user_ra_register_btn", activity)) != null);
        assertEquals("2", DeviceIdPrefs.getLoginMode(activity));
    }

    /**
     * Counts shadow-log messages that begin with the failed-switch text. The log keeps growing for
     * the whole test, so this is a running total.
     */
    private static long switchFailures() {
        return ShadowLog.getLogs().stream().filter(l -> String.valueOf(l.msg).startsWith("SDK切换帐号失败")).count();
    }

    @Test
    public void backRunsTheSdkExitAndLifecycleReachesTheEngine() {
        NativePlayer player = loggedIn();
        // Pause and resume through the controller must reach the player's paused flag, and the
        // activity logs its own pause.
        controller.pause();
        assertTrue(player.paused);
        controller.resume();
        assertFalse(player.paused);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "onPause do.".equals(l.msg)));
        // Back opens the SDK's exit dialog instead of finishing, so the activity stays until that
        // dialog is answered.
        activity.onBackPressed();
        waitFor("the exit dialog", () -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
