/*
 * Checks the online service against the stub server: the role connection, pings and play-time
 * records through the SDK lifecycle, reports kept while offline and sent once connected, pushes,
 * and certification answers. Each test starts from a reset server, a new visitor token in
 * AccountCache and the same role map. After each test the service is shut down and the static
 * report caches are emptied. Every wait runs the main looper until the service or the server log
 * shows the expected state.
 */
package com.dalterio.module.online;

import static com.dalterio.module.online.OnlineTests.await;
import static com.dalterio.module.online.OnlineTests.awaitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.module.login.data.AccountCache;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.module.online.verify.VerifyManager;
import com.dalterio.module.report.certification.CertificationResult;
import com.dalterio.module.report.chat.ChatManager;
import com.dalterio.module.report.event.LevelUpManager;
import com.dalterio.module.report.event.RoleRenameManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServerProcess;

@RunWith(RobolectricTestRunner.class)
public class OnLineServiceTest {

    private Context ctx;
    private OnLineService service;
    /**
     * Role data shared by every test; the lifecycle test adds timeCreate to it before the role
     * enters the game.
     */
    private final HashMap<String, String> role = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The server is reset before the login below, so flags and users set by a previous test do
        // not carry over.
        StubServerProcess.reset();
        ctx = RuntimeEnvironment.getApplication();
        DeviceIdPrefs.setAppKey(ctx, "lorveren-app-key");
        // The cache is cleared before the token is written, so a pending certification flag or
        // token from an earlier test is gone.
        AccountCache.clear();
        JSONObject login = OnlineTests.visitorLogin();
        AccountCache.token = login.getString("access_token");
        role.put("roleId", "r1");
        role.put("roleName", "Hero");
        role.put("serverId", "s1");
        // The lifecycle test expects this same instance to be the one the SDK connects when the
        // role enters the game.
        service = OnLineService.obtainInstance(UrlConfig.wsUrl);
    }

    @After
    public void tearDown() {
        service.shutdown(ctx);
        // Both caches are static and outlive a test; the offline-report test asserts exact sizes
        // of 2, which leftover entries would break.
        ChatManager.chatCache.asMap().clear();
        LevelUpManager.cache.asMap().clear();
    }

    /**
     * Blocks, running the looper, until the connection is live; tests call it where its order
     * against cached reports or registered requests matters.
     */
    private void connect() {
        service.connect(ctx, role);
        await(service::isConnected);
    }

    @Test
    public void gameEntryConnectsAndTheLifecycleSendsPingsRecordsAndShutsDown() throws Exception {
        // No role has entered and nothing is connected, so the start-record message is expected to
        // be empty.
        assertEquals("", service.buildStartRecordMessage(ctx));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The facade singleton is cleared by reflection, so doInit runs as on a new app start.
        Field instance = SJoyMSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final List<String> events = new CopyOnWriteArrayList<>();
        SJoyMSDK.getInstance().doInit(activity, "portrait", new SJoyMsdkCallback() {
            public void onInitSuccess() { events.add("init"); }
            public void onInitFail(String msg) { }
            public void onLoginSuccess(Bundle b) { events.add("login"); }
            public void onLoginFail(String msg) { }
            public void onUserSwitchSuccess(Bundle b) { }
            public void onUserSwitchFail(String msg) { }
            public void onPaySuccess(Bundle b) { }
            public void onPayFail(String msg) { }
            public void onLogoutSuccess() { }
            public void onLogoutFail(String msg) { }
            public void onExitGameSuccess() { }
            public void onExitGameFail() { }
        });
        await(() -> events.contains("init"));
        SJoyMSDK.getInstance().userLogin(activity);
        await(() -> events.contains("login"));
        // With timeCreate supplied, the SDK has no create time to fetch from the server before
        // entering the game.
        role.put("timeCreate", "1700000000");
        SJoyMSDK.getInstance().roleEnterGame(role);
        // The test never calls connect itself, so this wait shows that roleEnterGame connects the
        // instance the test holds.
        await(service::isConnected);
        // Connecting sends a login frame with role_id r1, followed by a first ping of type 1.
        awaitLog("\"action\":\"login\"", "\"role_id\":\"r1\"", "WS {\"action\":\"ping\",\"type\":\"1\"}");

        SJoyMSDK.getInstance().onResume();
        SJoyMSDK.getInstance().onStop();
        // Resume and stop are expected to send start_record and stop_record; one PING_INTERVAL of
        // looper time lets the timed ping fire, and after the stop that ping has type 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnLineService.PING_INTERVAL));
        awaitLog("\"action\":\"start_record\"", "\"action\":\"stop_record\"", "WS {\"action\":\"ping\",\"type\":\"2\"}");
        SJoyMSDK.getInstance().onResume();

        // Destroy disconnects, after which sending returns false and the stop-record message is
        // empty, as before any connection.
        SJoyMSDK.getInstance().onDestroy();
        assertFalse(service.isConnected());
        assertFalse(service.sendMessage(ctx, OnLineService.PING_MSG));
        assertEquals("", service.buildStopRecordMessage(ctx));
    }

    @Test
    public void reportsReachTheServerAndUnsentChatIsResentUntilAcknowledged() {
        HashMap<String, String> chat = new HashMap<>();
        chat.put("where", "world");
        chat.put("message", "hello");
        // Sends made before connect() return false, but each report stays in its static cache.
        assertFalse(ChatManager.getInstance(ctx).sendChat(chat));
        chat.put("message", "again");
        assertFalse(ChatManager.getInstance(ctx).sendChat(chat));
        HashMap<String, String> level = new HashMap<>();
        level.put("roleLevel", "11");
        assertFalse(LevelUpManager.getInstance(ctx).reportLevelUp(level));
        level.put("roleLevel", "12");
        assertFalse(LevelUpManager.getInstance(ctx).reportLevelUp(level));
        // Reports of one second keep their own ids, so none replaces another in the cache.
        assertEquals(2, ChatManager.chatCache.asMap().size());
        assertEquals(2, LevelUpManager.cache.asMap().size());

        // Once connected, the new level-up goes out together with the two cached ones, levels 11
        // and 12, and the rename is accepted at once.
        connect();
        level.put("roleLevel", "13");
        assertTrue(LevelUpManager.getInstance(ctx).reportLevelUp(level));
        HashMap<String, String> rename = new HashMap<>();
        rename.put("roleName", "NewName");
        assertTrue(RoleRenameManager.getInstance(ctx).sendRoleRename(rename));
        awaitLog("\"action\":\"level_up\"", "\"role_level\":\"11\"", "\"role_level\":\"12\"",
                "\"role_level\":\"13\"", "\"action\":\"role_rename\"", "NewName");

        chat.put("message", "third");
        assertTrue(ChatManager.getInstance(ctx).sendChat(chat));
        // The chats kept from before the connection go out with the new one; acks empty the cache.
        awaitLog("\"message\":\"hello\"", "\"message\":\"again\"", "\"message\":\"third\"");
        // Entries leave the chat cache only on acknowledgement, so this waits for all three acks.
        await(() -> ChatManager.chatCache.asMap().isEmpty());
    }

    @Test
    public void realNamePushReachesItsCallback() {
        // A one-element array lets the lambda hand its result back to the test.
        final CertificationResult[] got = new CertificationResult[1];
        connect();
        service.setRealNameCallback(result -> got[0] = result);
        // The push must return 1, for the one connection opened above; confirm_state 1 with dialog
        // state 1 and pop_type 2 is expected to become game status 2000, with the notify id n1
        // kept.
        assertEquals(1, StubServerProcess.push("{\"notify_msg_id\":\"n1\",\"data\":{\"confirm_state\":1,\"dialog\":{\"state\":1,\"pop_type\":2}}}"));
        await(() -> got[0] != null);
        assertEquals(2000, got[0].getGameStatus());
        assertEquals("n1", got[0].getNotifyMsgId());
    }

    @Test
    public void pendingCertificationIsAskedOnceConnected() {
        final JSONObject[] got = new JSONObject[1];
        // The server will answer the certification query with state 2.
        StubServerProcess.set("cert_state", "2");
        AccountCache.pendingCertification = true;
        // The request is registered while the service is not connected; it is answered only after
        // connect(), and the answer clears the pending flag.
        service.requestPlatformCertification(json -> got[0] = json);
        connect();
        await(() -> got[0] != null);
        assertEquals(2, got[0].optInt("state"));
        assertFalse(AccountCache.pendingCertification);
    }

    @Test
    public void verifyTaskReportsTheVerifiedAgeOnceConnected() throws Exception {
        // An ID is first bound to the visitor's token through the server, so the verify task has
        // an age to report.
        OnlineTests.get("https://sy.gamesdk.example/sdk/v1/bind/Id/_do?access_token=" + AccountCache.token
                + "&real_name=%E5%BC%A0%E4%B8%89&id_card=" + OnlineTests.ADULT_ID);
        VerifyManager.getInstance().start(ctx);
        connect();
        // Three seconds of looper time let the verify task's scheduled run happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitLog("\"action\":\"real_name\"", "\"age\":\"");
        // Stopped so that its scheduled work does not run into later tests.
        VerifyManager.getInstance().stop(ctx);
    }
}
