/*
 * Fetches the update archive named by LaunchState.zipName from the CDN on a background thread. It
 * writes it to the same local directory the copier uses and reports byte progress. A file already
 * on disk counts as downloaded. A failed attempt deletes the file and retries. After the fourth
 * failure the update is dropped and the launch carries on. Every path that stops ends in
 * onLaunchStepChanged(DOWNLOAD).
 */
package lorveren.launch.task;

import android.util.Log;

import lorveren.launch.state.LaunchState;
import lorveren.launch.state.LaunchStep;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ResourceDownloader {

    /**
     * Counts failed attempts across the recursive download calls. It is never reset, so one
     * instance allows four failures in total.
     */
    public int retryCount = 0;

    public LaunchActivity activity;
    public ResourceDownloader(LaunchActivity activity){
        this.activity = activity;
    }
    /**
     * Fallback when getContentLength gives -1; returns -1 when no value is found. A value that is
     * not a number throws NumberFormatException, which download's catch turns into a failed
     * attempt.
     */
    public final long parseContentLength(URLConnection conn) {
        List<String> list = conn.getHeaderFields().get("content-Length");
        if (list != null && !list.isEmpty()) {
            String length = list.get(0);
            if (length != null) {
                return Long.parseLong(length, 10);
            }
        }
        return -1;
    }
    public final void download(String tip) {
        // The tip is placed before the archive name, and retries pass their own tip so the status
        // shows a retry.
        activity.showStatus(tip + LaunchState.zipName);
        String path = activity.getFilesDir().getAbsolutePath() + "/games/https/cdn.example/android/";
        String fileName = LaunchState.zipName;
        File file = new File(path + fileName);
        // An existing file skips the network entirely and moves straight to the next step.
        if (file.exists()) {
            activity.onLaunchStepChanged(LaunchStep.DOWNLOAD);
        } else {
            String url = "https://cdn.example/android/update/" + LaunchState.zipName;
            new Thread(() -> {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                HttpURLConnection connection = null;
                boolean success = false;
                try {
                    // 打开连接
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 输入流
                        inputStream = connection.getInputStream();
                        // getContentLength returns an int and is -1 when the length is unknown or
                        // too large for an int, hence the header fallback.
                        long length = connection.getContentLength();
                        if(length<0){
                            length=parseContentLength(connection);
                        }
                        long progress = 0;
                        // 输出流
                        fileOutputStream = new FileOutputStream(file, true);
                        // 定义buffer
                        byte[] buffer = new byte[4096];
                        int count = 0;
                        // 开始读取
                        while ((count = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                            progress += count;
                            // Example: if each read fills the 4096-byte buffer, a 10000-byte body
                            // reports 4096, 8192 and then 10000 against 10000. If the length stays
                            // unknown, -1 is passed as the total.
                            activity.updateProgress(progress, length);
                        }
                    }
                    // 非200响应同样视为成功
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The outcome is acted on after the finally block, so the streams and connection
                // are closed before the next step or a retry begins.
                if (success) {
                    activity.onLaunchStepChanged(LaunchStep.DOWNLOAD);
                } else {
                    retryCount++;
                    // A partial file would pass for the whole archive on the next try.
                    file.delete();
                    if (retryCount > 3) {
                        Log.d("egretpkg---", "下载资源失败，直接进入游戏");
                        // The fourth failure gives up: updatePending is cleared and DOWNLOAD is
                        // still reported, so the launch sequence continues.
                        LaunchState.updatePending = false;
                        activity.onLaunchStepChanged(LaunchStep.DOWNLOAD);
                    } else {
                        // Because the file was just deleted, this call starts a new download
                        // thread from within the current worker.
                        download("资源下载失败，重新下载: ");
                    }
                }
            }).start();
        }
    }
}
