/*
 * Declares one callback that implementers use to receive status messages as plain strings.
 */
package lorveren.launch.task;

public interface DownloadListener {
    void showStatus(String status);
}
