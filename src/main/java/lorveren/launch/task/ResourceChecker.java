/*
 * Fetches the version document, compares its number with the stored version and writes the result
 * into shared LaunchState fields, then tells the activity that the CHECK_UPDATE step is done.
 * checkResources resets those fields first, so a failed or unchanged check always leaves
 * updatePending false and latestVersion equal to the stored version.
 */
package lorveren.launch.task;

import android.util.Log;

import lorveren.launch.state.LaunchState;
import lorveren.launch.state.LaunchStep;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the CDN for the latest resource version. The answer is JSON, e.g.
 * {"version":2,"zipName":"update_2.zip"}, the archive being served at
 * https://cdn.example/android/update/<zipName>.
 */
public class ResourceChecker {
    public static final String VERSION_URL = "https://cdn.example/android/version.json";

    public LaunchActivity activity;
    public DownloadListener listener;
    public int storedVersion;

    public ResourceChecker(LaunchActivity activity, int storedVersion) {
        this.activity = activity;
        this.listener = activity;
        this.storedVersion = storedVersion;
    }

    public void checkResources() {
        // The reset comes before any try, so values from an earlier check never survive this one.
        LaunchState.updatePending = false;
        LaunchState.latestVersion = storedVersion;
        // A CDN that stays unreachable after maxRetries tries leaves the unpacked resources in use.
        for (int i = 0; i < LaunchState.maxRetries; i++) {
            // Any failure here, whether network, bad JSON or a missing key, counts as one attempt,
            // and the loop tries again at once.
            try {
                JSONObject answer = new JSONObject(fetch(VERSION_URL));
                int latest = answer.getInt("version");
                // With a stored version of 1, an answer of 2 marks an update; an equal or lower
                // number does not, but it still ends the loop.
                if (latest > storedVersion) {
                    LaunchState.latestVersion = latest;
                    LaunchState.zipName = answer.getString("zipName");
                    LaunchState.updatePending = true;
                }
                break;
            } catch (Exception e) {
                Log.d("egretpkg---", "version check failed: " + e);
            }
        }
        // Reached whether the check succeeded or every try failed.
        activity.onLaunchStepChanged(LaunchStep.CHECK_UPDATE);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // Try-with-resources closes the stream and finally releases the connection, on success and
        // on failure alike.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
