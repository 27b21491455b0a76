/*
 * Copies the bundled default.zip from the APK assets into the app's files directory on a
 * background thread, reporting byte progress to the activity. A copy that already exists is left
 * as it is. Whether it copied the file now or found it in place, the code records default.zip as
 * the current archive in LaunchState and reports COPY_ASSETS. The download and unzip steps then
 * read that name.
 */
package lorveren.launch.task;

import android.util.Log;

import app.text.StringHelper;
import lorveren.launch.state.LaunchState;
import lorveren.launch.state.LaunchStep;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {
    public LaunchActivity activity;
    public AssetCopier(LaunchActivity activity){
        this.activity = activity;
    }
    public void copyDefaultZip() {
        activity.showStatus("初始化游戏资源");
        // The work runs on a new thread, so updateProgress and onLaunchStepChanged are called from
        // that worker thread, not the caller's.
        new Thread(() -> {
            String dirPath = activity.getFilesDir().getAbsolutePath() + "/games/https/cdn.example/android/";
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String path = StringHelper.concat(dirPath, "default.zip");
            File zipFile = new File(path);
            if (!zipFile.exists()) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = activity.getAssets().open("default.zip");
                    // available() is taken as the progress total. Example: a 3000-byte asset read
                    // through the 1024-byte buffer reports 1024, 2048 and then 3000 against 3000.
                    int size = is.available();
                    int progress = 0;
                    try {
                        fos = new FileOutputStream(zipFile);
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                            progress += count;
                            activity.updateProgress(progress, size);
                        }
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        Log.e("egretpkg---", "文件复制失败");
                        // A partial file would pass for the whole package on the next try.
                        zipFile.delete();
                        // A retry starts a fresh copy thread and ends this one, and there is no
                        // limit on the number of retries.
                        copyDefaultZip();
                        return;
                    }
                    is.close();
                } catch (Exception e) {
                    Log.e("egretpkg---", "文件复制失败");
                    // This is reached when the asset cannot be opened or closed. It retries the
                    // same way but deletes nothing.
                    copyDefaultZip();
                    return;
                } finally {
                    // Streams left open by a failure are closed here. On success fos was already
                    // closed, and closing a FileOutputStream a second time does nothing.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The name is set only once the file is on disk.
            LaunchState.zipName = "default.zip";
            activity.onLaunchStepChanged(LaunchStep.COPY_ASSETS);
        }).start();
    }
}
