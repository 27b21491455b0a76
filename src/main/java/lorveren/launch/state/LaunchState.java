/*
 * Static fields shared by the launch steps: update flag, retry limit, archive name, token, version
 * and pending user.
 */
package lorveren.launch.state;

public class LaunchState {

    public static boolean updatePending = false;

    public static int maxRetries = 5;

    public static String zipName = "";

    public static String token;

    public static int latestVersion = 1;

    public static String pendingUser = null;
}
