/*
 * Stages passed to onLaunchStepChanged when a launch task ends.
 */
package lorveren.launch.state;

public enum LaunchStep {
    COPY_ASSETS,
    CHECK_UPDATE,
    DOWNLOAD,
    UNZIP_ASSETS
}
