/*
 * Gives launch tests one way to bring up LaunchActivity through Robolectric's ActivityController
 * and to wait on its asynchronous work. resetState runs before each test and clears
 * StubServerProcess and the static LaunchState fields, since both outlive a single test;
 * destroyActivity tears the activity down after the test. start must be called before activity or
 * statuses are read. waitFor drives the main looper while it polls conditions that background
 * threads set.
 */
package lorveren.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lorveren.launch.state.LaunchState;
import stubserver.StubServerProcess;

/** Starts LaunchActivity as Android does, against the server stand-in, and waits on it. */
public abstract class LaunchTestBase {
    /**
     * Set only by start; it stays null in tests that build their own activity, which is why
     * destroyActivity checks it.
     */
    protected ActivityController<LaunchActivity> controller;
    protected LaunchActivity activity;
    // Every status text the launch screen showed, in order.
    protected final List<String> statuses = new ArrayList<>();

    @Before
    public void resetState() {
        StubServerProcess.reset();
        LaunchState.updatePending = false;
        LaunchState.zipName = "";
        LaunchState.token = null;
        LaunchState.pendingUser = null;
        LaunchState.latestVersion = 1;
    }

    /** Ends the activity as Android would, so its progress timer stops posting to the next test. */
    @After
    public void destroyActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Creates and resumes the activity; the permission request is answered with the given result. */
    protected LaunchActivity start(int permissionResult) {
        // Only created here, so the watcher is attached and the permission request checked before
        // start and resume let the launch proceed.
        controller = Robolectric.buildActivity(LaunchActivity.class).create();
        activity = controller.get();
        // Records every status change in order, repeats included.
        activity.messageText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        // create must already have asked for permissions with request code 111, the same code the
        // answer below uses.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        controller.start().postCreate(null).resume().visible();
        if (permissionResult == 0) {
            // Granting in the shadow application makes later permission checks pass. A denial
            // leaves them refused.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(activity.permissions);
        }
        int[] results = new int[activity.permissions.length];
        java.util.Arrays.fill(results, permissionResult);
        // Called directly, since the test must answer the permission request itself.
        activity.onRequestPermissionsResult(111, activity.permissions, results);
        return activity;
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 60 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock time, not looper time, bounds the wait. Each round advances the looper clock
        // 100 ms and sleeps 20 ms to give background threads time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The game server's login has reached the engine. */
    protected void waitForLogin() {
        waitFor("the engine to be told of the login",
                () -> activity.egretNative.player.gameMessages.stream().anyMatch(m -> m.startsWith("login:")));
    }

    protected static int count(String log, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
        // of non-overlapping occurrences. For example, "aXbX" split on X gives 3 pieces, so the
        // count is 2.
        return log.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
