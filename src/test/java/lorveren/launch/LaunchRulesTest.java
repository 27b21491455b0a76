/*
 * Runs single launch steps directly on a Probe activity that is built but never started: the
 * version check, the archive copy, the download, the unzip, and handling the game server's login
 * answer. Probe overrides the callbacks the steps finish with, so a test reads which step was
 * handed back and how often a login or restart was asked for, without the next step running. Steps
 * that run on their own thread are awaited by polling Probe.step; the others finish before their
 * call returns. LaunchState is shared by all steps and is reset by the base class before each
 * test.
 */
package lorveren.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import lorveren.launch.state.LaunchState;
import lorveren.launch.state.LaunchStep;
import lorveren.launch.task.AssetCopier;
import lorveren.launch.task.ResourceChecker;
import lorveren.launch.task.ResourceDownloader;
import lorveren.launch.task.ResourceUnzipper;
import stubserver.StubServerProcess;

/** The rules the launch steps rest on, each step run on its own. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest extends LaunchTestBase {

    /** Records what the steps hand back instead of going on with the launch. */
    public static class Probe extends LaunchActivity {
        /**
         * Last step handed back. It is volatile because threaded steps set it while the test
         * thread polls it.
         */
        volatile LaunchStep step;
        /**
         * Counts of game server login requests and game restarts, taking the place of the real
         * calls.
         */
        int serverLogins;
        int restarts;
        // The file whose next write fails midway: it keeps half of what was written, and the
        // progress report after it throws.
        volatile File failingFile;

        @Override
        public void updateProgress(long current, long total) {
            // Read once and cleared before failing, so only the first write to that file fails and
            // the retry succeeds.
            File file = failingFile;
            if (file != null) {
                failingFile = null;
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    // Cuts the file to half the bytes reported so far (e.g. 4096 written leaves
                    // 2048), giving a partial file the step must not keep.
                    raf.setLength(current / 2);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                // Thrown from the progress callback, so the step meets the failure in the middle
                // of its copy loop.
                throw new IllegalStateException("disk full");
            }
        }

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
        // Built but not created, so the activity's own launch never runs and only the step under
        // test acts.
        return Robolectric.buildActivity(Probe.class).get();
    }

    /** Waits, off the main looper, for a step run on its own thread to hand back. */
    private static void waitForStep(Probe p) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s, and returns without failing. The assertion
        // that follows reports a timeout as a null step.
        for (int i = 0; i < 500 && p.step == null; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void newerCdnVersionAsksForItsArchive() {
        // The CDN offers 3 against installed 2, so the checker records update_3.zip as pending and
        // 3 as the latest version.
        StubServerProcess.set("res_version", "3");
        Probe p = probe();
        new ResourceChecker(p, 2).checkResources();
        assertEquals(LaunchStep.CHECK_UPDATE, p.step);
        assertTrue(LaunchState.updatePending);
        assertEquals("update_3.zip", LaunchState.zipName);
        assertEquals(3, LaunchState.latestVersion);
    }

    @Test
    public void badVersionAnswerKeepsTheResourcesAfterTheRetries() {
        // Every version request fails. After maxRetries tries the checker goes on with the
        // installed version 2 and no pending update.
        StubServerProcess.set("fail_path", "/android/version");
        Probe p = probe();
        new ResourceChecker(p, 2).checkResources();
        assertEquals(LaunchStep.CHECK_UPDATE, p.step);
        assertFalse(LaunchState.updatePending);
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
            // An entry that climbs to the parent folder must not be written outside dir.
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

        // A broken archive is kept, and the engine starts on the resources in place.
        p.step = null;
        // Set true so the test can see a failed unzip clear it and hand back CHECK_UPDATE instead
        // of UNZIP_ASSETS.
        LaunchState.updatePending = true;
        try (FileOutputStream out = new FileOutputStream(new File(dir, "u.zip"))) {
            out.write("not a zip".getBytes());
        }
        new ResourceUnzipper(p).unzip();
        assertEquals(LaunchStep.CHECK_UPDATE, p.step);
        assertFalse(LaunchState.updatePending);
        assertTrue(new File(dir, "u.zip").exists());

        // So is one whose second entry cannot be written, though its first one was.
        p.step = null;
        // A directory at game/b.txt makes writing that entry fail after game/c.txt has already
        // been written.
        new File(dir, "game/b.txt").mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, "u.zip")))) {
            z.putNextEntry(new ZipEntry("game/c.txt"));
            z.write('c');
            z.putNextEntry(new ZipEntry("game/b.txt"));
            z.write('b');
        }
        new ResourceUnzipper(p).unzip();
        assertEquals(LaunchStep.CHECK_UPDATE, p.step);
        assertTrue(new File(dir, "u.zip").exists());
    }

    @Test
    public void copyOrDownloadThatFailsMidwayIsDoneAgainWhole() throws Exception {
        Probe p = probe();
        File dir = new File(p.getFilesDir(), "games/https/cdn.example/android");
        // The first copy is truncated and fails. The step must start over and end with a file
        // equal to the bundled asset.
        p.failingFile = new File(dir, "default.zip");
        new AssetCopier(p).copyDefaultZip();
        waitForStep(p);
        assertEquals(LaunchStep.COPY_ASSETS, p.step);
        try (InputStream in = p.getAssets().open("default.zip")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dir, "default.zip").toPath()));
        }

        p.step = null;
        LaunchState.zipName = "update_4.zip";
        p.failingFile = new File(dir, "update_4.zip");
        // The argument is the status prefix shown while downloading.
        new ResourceDownloader(p).download("开始下载资源: ");
        waitForStep(p);
        assertEquals(LaunchStep.DOWNLOAD, p.step);
        // The retry fetches the archive again instead of taking the half file for it.
        assertEquals(2, count(StubServerProcess.log(), "GET /android/update/update_4.zip"));
        // Opening the file as a zip and finding an entry proves it is whole, not the half left by
        // the failed write.
        try (ZipFile zip = new ZipFile(new File(dir, "update_4.zip"))) {
            assertNotNull(zip.getEntry("game/version.txt"));
        }
    }

    @Test
    public void gameServerLoginRetriesOnErrorsAndRestartsForAnotherUser() {
        Probe p = probe();
        // handleLoginResponse needs an engine to send the login message to.
        p.egretNative = new EgretNative(p);
        // A code other than 1 and a body that is not JSON both count as failures.
        p.handleLoginResponse("{\"code\":0,\"msg\":\"busy\"}");
        p.handleLoginResponse("<html>");
        // Neither asks the game server again at once; the SDK sign-in runs again after 500 ms.
        assertEquals(0, p.serverLogins);
        // Failures leave pendingUser unset.
        assertNull(LaunchState.pendingUser);

        // The first success and a repeat for the same openid only notify the engine. A different
        // openid b causes one restart, and all three successes reach the engine as login messages.
        p.handleLoginResponse("{\"code\":1,\"data\":{\"openid\":\"a\"}}");
        p.handleLoginResponse("{\"code\":1,\"data\":{\"openid\":\"a\"}}");
        assertEquals(0, p.restarts);
        p.handleLoginResponse("{\"code\":1,\"data\":{\"openid\":\"b\"}}");
        assertEquals(1, p.restarts);
        assertEquals(3, p.egretNative.player.gameMessages.size());
        assertEquals("login:{\"code\":1,\"data\":{\"openid\":\"b\"}}", p.egretNative.player.gameMessages.get(2));
    }
}
