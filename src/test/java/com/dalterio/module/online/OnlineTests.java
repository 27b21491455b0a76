/*
 * Static helpers for the online tests: a plain HTTP GET against the stub server, a visitor
 * registration read from its JSON answer, and polling waits that advance the Robolectric main
 * looper in step with real time and fail with the server log after 30 s.
 */
package com.dalterio.module.online;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServerProcess;

/** Shared by the online and real-name tests: server calls and waiting on the main looper. */
public final class OnlineTests {

    /**
     * ID numbers for the bind call; the verify test binds ADULT_ID.
     */
    public static final String ADULT_ID = "11010519491231002X";
    public static final String MINOR_ID = "110105201001010010";

    private OnlineTests() {
    }

    /** A new visitor's login data (access_token, u_info ...) from the server stand-in. */
    public static JSONObject visitorLogin() throws Exception {
        return new JSONObject(get("https://sy.gamesdk.example/sdk/v1/reg/VisitorReg/_do")).getJSONObject("data");
    }

    public static String get(String url) throws Exception {
        // Try-with-resources closes the stream even when reading fails; an I/O error propagates to
        // the calling test.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, its clock keeping pace with the real one, until condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is in real time; the condition is checked before any wait, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; server log:\n" + StubServerProcess.log());
            }
            try {
                // Each round sleeps 20 ms, then advances the looper 20 ms, so delayed posts fire
                // about when they would on a device while server threads get real time to answer.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the server log holds every part. */
    public static String awaitLog(String... parts) {
        // A one-element holder lets the lambda keep the last log it read, which is what is
        // returned; with no parts the first read already passes.
        final String[] log = {""};
        await(() -> {
            log[0] = StubServerProcess.log();
            for (String part : parts) {
                if (!log[0].contains(part)) {
                    return false;
                }
            }
            return true;
        });
        return log[0];
    }
}
