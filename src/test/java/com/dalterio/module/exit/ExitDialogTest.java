/*
 * Tests the exit flow that the game starts through the SDK singleton. setUp resets the server,
 * sets its own_platform flag, clears the singleton by reflection and grants permissions;
 * initAndExit then sets exit_dialog, runs init, waits for the init callback and asks to exit,
 * waiting for a dialog of the expected class. No setting gives a plain AlertDialog, "1" gives
 * NormalExitDialog and "2" gives RecommendExitDialog. Confirming arrives as the exit event and
 * cancelling as exitFail.
 */
package com.dalterio.module.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServerProcess;

/**
 * The own platform's exit, as the game asks for it through SJoyMSDK: the init answer's operation
 * config picks the plain confirm, the banner dialog or the recommended games.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Only init and exit outcomes are recorded; the other callbacks are left empty because these
     * tests never trigger them.
     */
    private final SJoyMsdkCallback callback = new SJoyMsdkCallback() {
        public void onInitSuccess() { events.add("init"); }
        public void onInitFail(String msg) { events.add("initFail:" + msg); }
        public void onLoginSuccess(Bundle b) { }
        public void onLoginFail(String msg) { }
        public void onUserSwitchSuccess(Bundle b) { }
        public void onUserSwitchFail(String msg) { }
        public void onPaySuccess(Bundle b) { }
        public void onPayFail(String msg) { }
        public void onLogoutSuccess() { }
        public void onLogoutFail(String msg) { }
        public void onExitGameSuccess() { events.add("exit"); }
        public void onExitGameFail() { events.add("exitFail"); }
    };

    @Before
    public void setUp() throws Exception {
        StubServerProcess.reset();
        StubServerProcess.set("own_platform", "1");
        // Clearing the private static instance makes getInstance build a new SDK object, so every
        // test runs init again.
        Field instance = SJoyMSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void await(String what, BooleanSupplier cond) throws InterruptedException {
        // Up to 300 rounds of 100 ms looper time plus a 100 ms real sleep: at least 30 s of wall
        // time before failing.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(what + " did not happen; events " + events, cond.getAsBoolean());
    }

    /** Init with the given exit_dialog setting, then the game's exit call; returns the dialog. */
    private Dialog initAndExit(String exitDialog, Class<?> type) throws InterruptedException {
        // With null the server keeps its default exit_dialog setting, which yields the plain
        // confirm.
        if (exitDialog != null) StubServerProcess.set("exit_dialog", exitDialog);
        SJoyMSDK.getInstance().doInit(activity, "portrait", callback);
        await("init", () -> events.contains("init"));
        SJoyMSDK.getInstance().doExitGame(activity);
        // Waits until the newest dialog is an instance of the expected class; its simple name
        // labels any failure.
        await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResUtils.getId(id, activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String openedUrl() {
        // Each call takes the next started activity off the queue, so the URLs must be read in
        // click order.
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    @Test
    public void withoutOperationConfigThePlainConfirmAsksAndBackCancels() throws Exception {
        AlertDialog dialog = (AlertDialog) initAndExit(null, AlertDialog.class);
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        // Cancelling the plain confirm is reported as exitFail.
        dialog.cancel();
        await("cancel", () -> events.contains("exitFail"));

        Thread.sleep(400);
        SJoyMSDK.getInstance().doExitGame(activity);
        // The second exit call must show a new alert dialog, not return the cancelled one.
        await("second dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // The positive button confirms the exit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("exit", () -> events.contains("exit"));
    }

    @Test
    public void bannerConfigShowsBannerAndTagsWhichOpenTheirUrlsAndContinueCancels() throws Exception {
        Dialog dialog = initAndExit("1", NormalExitDialog.class);
        // The function labels come from the operation config in the init answer.
        assertEquals("功能2", ((TextView) dialog.findViewById(ResUtils.getId("rsdk_exit_n_function_two_tv", activity))).getText().toString());
        // The banner and each function tag open their own URLs, and the dialog stays showing after
        // both clicks.
        click(dialog, "rsdk_exit_n_banner_img");
        assertEquals("https://dl.download.example/client/dl/banner", openedUrl());
        click(dialog, "rsdk_exit_n_function_three_ll");
        assertEquals("https://m.portal.example/tag3", openedUrl());
        assertTrue(dialog.isShowing());
        // The continue button cancels: exitFail is recorded and exit is not.
        click(dialog, "rsdk_exit_n_continue_btn");
        await("cancel", () -> events.contains("exitFail"));
        assertTrue(!events.contains("exit"));
    }

    @Test
    public void gamesConfigShowsRecommendedGamesWhichOpenTheirDownloadsAndExitConfirms() throws Exception {
        Dialog dialog = initAndExit("2", RecommendExitDialog.class);
        // Inflated without a parent, the layout still keeps its 300dp width.
        shadowOf(Looper.getMainLooper()).idle();
        int width = dialog.findViewById(ResUtils.getId("rsdk_exit_r_content_ll", activity)).getWidth();
        assertTrue("width " + width, width >= 300 * activity.getResources().getDisplayMetrics().density);
        assertEquals("游戏1", ((TextView) dialog.findViewById(ResUtils.getId("rsdk_exit_r_game_one_name_tv", activity))).getText().toString());
        assertEquals("角色扮演", ((TextView) dialog.findViewById(ResUtils.getId("rsdk_exit_r_game_three_type_tv", activity))).getText().toString());
        // A game entry opens that game's download URL.
        click(dialog, "rsdk_exit_r_game_two_rl");
        assertEquals("https://dl.download.example/client/dl/game2", openedUrl());
        // The exit button confirms and is reported as exit.
        click(dialog, "rsdk_exit_r_exit_btn");
        await("exit", () -> events.contains("exit"));
    }
}
