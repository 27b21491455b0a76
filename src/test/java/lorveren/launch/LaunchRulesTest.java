package lorveren.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtania.xxsgz.lorveren_egret.EgretNative;
import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lorveren.launch.state.LaunchState;
import lorveren.launch.state.LaunchStep;
import lorveren.launch.task.ResourceChecker;
import lorveren.launch.task.ResourceUnzipper;
import stubserver.StubServerProcess;

/** The rules the launch steps rest on, each step run on its own. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest extends LaunchTestBase {

    /** Records what the steps hand back instead of going on with the launch. */
    public static class Probe extends LaunchActivity {
        LaunchStep step;
        int serverLogins;
        int restarts;

        @Override
        public void onLaunchStepChanged(LaunchStep launchStep) {
            step = launchStep;
        }

        @Override
        public void requestServerLogin() {
            serverLogins++;
        }

        @Override
        public void restartGame() {
            restarts++;
        }
    }

    private Probe probe() {
        return Robolectric.buildActivity(Probe.class).get();
    }

    @Test
    public void newerCdnVersionAsksForItsArchive() {
        StubServerProcess.set("res_version", "3");
        Probe p = probe();
        new ResourceChecker(p, 2).checkResources();
        assertEquals(LaunchStep.CHECK_UPDATE, p.step);
        assertTrue(LaunchState.skipUpdate);
        assertEquals("update_3.zip", LaunchState.zipName);
        assertEquals(3, LaunchState.latestVersion);
    }

    @Test
    public void badVersionAnswerKeepsTheResourcesAfterTheRetries() {
        StubServerProcess.set("fail_path", "/android/version");
        Probe p = probe();
        new ResourceChecker(p, 2).checkResources();
        assertEquals(LaunchStep.CHECK_UPDATE, p.step);
        assertFalse(LaunchState.skipUpdate);
        assertEquals(2, LaunchState.latestVersion);
        assertEquals(LaunchState.maxRetries, count(StubServerProcess.log(), "/android/version"));
    }

    @Test
    public void unzipSkipsEntriesOutsideItsFolderAndKeepsABrokenArchive() throws Exception {
        Probe p = probe();
        File dir = new File(p.getFilesDir(), "games/https/cdn.example/android");
        dir.mkdirs();
        LaunchState.zipName = "u.zip";
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, "u.zip")))) {
            z.putNextEntry(new ZipEntry("../outside.txt"));
            z.write('x');
            z.putNextEntry(new ZipEntry("game/a.txt"));
            z.write('a');
        }
        new ResourceUnzipper(p).unzip();
        assertEquals(LaunchStep.UNZIP_ASSETS, p.step);
        assertTrue(new File(dir, "game/a.txt").isFile());
        assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
        assertFalse(new File(dir, "u.zip").exists());

        p.step = null;
        try (FileOutputStream out = new FileOutputStream(new File(dir, "u.zip"))) {
            out.write("not a zip".getBytes());
        }
        new ResourceUnzipper(p).unzip();
        assertNull(p.step);
        assertTrue(new File(dir, "u.zip").exists());
    }

    @Test
    public void gameServerLoginRetriesOnErrorsAndRestartsForAnotherUser() {
        Probe p = probe();
        p.egretNative = new EgretNative(p);
        p.handleLoginResponse("{\"code\":0,\"msg\":\"busy\"}");
        p.handleLoginResponse("<html>");
        assertEquals(2, p.serverLogins);
        assertNull(LaunchState.pendingUser);

        p.handleLoginResponse("{\"code\":1,\"data\":{\"openid\":\"a\"}}");
        p.handleLoginResponse("{\"code\":1,\"data\":{\"openid\":\"a\"}}");
        assertEquals(0, p.restarts);
        p.handleLoginResponse("{\"code\":1,\"data\":{\"openid\":\"b\"}}");
        assertEquals(1, p.restarts);
        assertEquals(3, p.egretNative.player.gameMessages.size());
        assertEquals("login:{\"code\":1,\"data\":{\"openid\":\"b\"}}", p.egretNative.player.gameMessages.get(2));
    }
}
