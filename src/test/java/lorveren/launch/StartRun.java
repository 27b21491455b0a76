/*
 * Runs the whole launch as one scripted session and reports it on standard output. It starts with
 * all permissions granted, waits for the login, makes the game-side calls in order, switches
 * account, presses back, and saves screenshots under target/start. NATIVE graphics mode lets views
 * draw real pixels into bitmaps. The finally block always prints the server's request log and a
 * last screenshot, so a run that fails or times out part way still shows where it stopped.
 */
package lorveren.launch;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;

import stubserver.StubServerProcess;

/**
 * The README's start command (not a test): starts the server stand-in, runs LaunchActivity from
 * its own start under Robolectric, lets the launch sequence run, then makes the game side's calls
 * through the engine stand-in and presses back. It prints where it got and saves screenshots to
 * target/start/. The CDN offers resource version -Dstart.res_version (default 2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends LaunchTestBase {

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    /**
     * Captures the activity's whole window, including the status text and splash.
     */
    private void shot(String name) throws Exception {
        shot(name, activity.getWindow().getDecorView());
    }

    private static void shot(String name, View decor) throws Exception {
        // Sized to the decor view's laid-out size. A zero width or height would make createBitmap
        // throw, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screenshot: " + file.getAbsolutePath());
    }

    private void game(String name, String message) {
        // Prints whether the engine accepted the named native call.
        say("game calls " + name + ": " + activity.egretNative.player.callNative(name, message));
    }

    @Test
    public void start() throws Exception {
        // The start.res_version property picks the CDN version. The default 2 means a fresh run
        // fetches one update.
        StubServerProcess.set("res_version", System.getProperty("start.res_version", "2"));
        try {
            start(0);
            say("permissions asked: " + String.join(", ", activity.permissions));
            waitForLogin();
            NativePlayer player = activity.egretNative.player;
            // LinkedHashSet drops repeated progress texts but keeps them in first-seen order.
            new LinkedHashSet<>(statuses).forEach(s -> say("status: " + s));
            say("resources: sp_version=" + activity.preferences.getInt("sp_version", 0));
            say("engine: running=" + player.running + " " + player.gameUrl);
            say("engine told: " + player.gameMessages);
            game("showGameView", "");
            shot("1-loading.png");
            game("stopTimers", "");
            waitFor("the splash to go", () -> activity.splashLayout.getParent() == null);
            shot("2-game.png");
            game("submitCharge", "{\"money\":\"6\",\"openId\":\"o1\",\"serverId\":\"s1\",\"serverName\":\"S1\","
                    + "\"playerId\":\"p1\",\"roleLevel\":\"3\",\"roleName\":\"Rin\",\"subject\":\"g1_Gems\",\"channelUid\":\"c1\"}");
            waitFor("the charge", () -> StubServerProcess.log().contains("/xhmicro/charge"));
            for (String type : new String[] {"create", "enter", "up_level", "name_changed", "TASK_FINISH", "HONOR_TYPE"}) {
                game("reportRoleInfo", "{\"type\":\"" + type + "\",\"roleId\":\"p1\",\"roleName\":\"Rin\",\"roleLevel\":\"3\","
                        + "\"serverId\":\"s1\",\"serverName\":\"S1\",\"timeLevelUp\":\"7\",\"extraInfo\":\"x\"}");
            }
            // Kept so the wait can tell when switchAccount has replaced the engine.
            Object engine = activity.egretNative;
            game("switchAccount", "");
            waitFor("the new engine's login", () -> activity.egretNative != engine && activity.egretNative.player
                    .gameMessages.stream().anyMatch(m -> m.startsWith("login:")));
            say("engine restarted and told: " + activity.egretNative.player.gameMessages);
            activity.onBackPressed();
            // Uses ShadowDialog rather than ShadowAlertDialog, so the wait holds whatever Dialog
            // class the SDK shows.
            waitFor("the exit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog exit = ShadowDialog.getLatestDialog();
            // Captured from the dialog's own window, which the activity's decor view does not
            // contain.
            shot("3-exit.png", exit.getWindow().getDecorView());
            say("back shows the SDK exit: " + exit.getClass().getName());
        } finally {
            for (String line : StubServerProcess.log().split("\n")) {
                // Lines are cut to 160 characters plus an ellipsis so long query strings stay
                // readable.
                say("server got: " + (line.length() > 160 ? line.substring(0, 160) + "..." : line));
            }
            // activity is null only if start failed before assigning it, and then there is nothing
            // to capture.
            if (activity != null) {
                say("status text: " + activity.messageText.getText());
                shot("0-last.png");
            }
        }
    }
}
