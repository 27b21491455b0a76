/*
 * Extracts the archive named by LaunchState.zipName into the directory that holds it. Progress is
 * reported against the sum of the entries' uncompressed sizes. Entries whose resolved path falls
 * outside that directory are skipped. On success the archive is deleted and UNZIP_ASSETS is
 * reported. On any failure the archive stays and CHECK_UPDATE is reported instead. Both outcomes
 * clear LaunchState.updatePending. unzip does its work on the caller's thread.
 */
package lorveren.launch.task;

import lorveren.launch.state.LaunchState;
import lorveren.launch.state.LaunchStep;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ResourceUnzipper {

    public LaunchActivity activity;
    /**
     * This is set to the activity in the constructor, so LaunchActivity must implement
     * DownloadListener.
     */
    public DownloadListener listener;

    public void unzip() {
            String rawPath = activity.getFilesDir().getAbsolutePath() + "/games/https/cdn.example/android/" + LaunchState.zipName;
            long total = 0;
            // The first pass opens the archive with ZipFile only to add up the uncompressed sizes
            // for the progress total.
            try (ZipFile zipFile = new ZipFile(rawPath)) {
                java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    // Example: entries of 300 and 700 bytes give a total of 1000. getSize is -1
                    // when an entry's size is unknown, which lowers the sum.
                    total += entries.nextElement().getSize();
                }
            } catch (IOException e) {
                // If the sizes cannot be read, progress is reported against 0. The extraction pass
                // still runs and decides the outcome.
                total = 0;
            }

            boolean success = false;
            long progress = 0;
            File raw = new File(rawPath);
            // Everything is extracted beside the archive, under the same base directory the copier
            // and downloader write to.
            String dirPath = raw.getParent() + "/";
            try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(raw.getAbsolutePath())))) {
                while (true) {
                    ZipEntry zipEntry = zin.getNextEntry();
                    if (zipEntry == null) {
                        break;
                    }
                    try {
                        byte[] buffer = new byte[1024];
                        String entryName = zipEntry.getName();
                        File outFile = new File(dirPath + entryName);
                        // 跳过解压目录之外的条目
                        if (!outFile.getCanonicalPath().startsWith(new File(dirPath).getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        // Names ending in a slash are directory entries and only create the
                        // directory.
                        if (entryName.endsWith("/")) {
                            outFile.mkdirs();
                        } else {
                            // Parents are created here because an archive may list a file before
                            // its directory entry, or without one.
                            File parent = new File(outFile.getParent());
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile), buffer.length)) {
                                while (true) {
                                    // This read returns -1 at the end of the current entry, not at
                                    // the end of the archive.
                                    int count = zin.read(buffer, 0, buffer.length);
                                    if (count == -1) {
                                        break;
                                    }
                                    bos.write(buffer, 0, count);
                                    progress += count;
                                    activity.updateProgress(progress, total);
                                }
                                bos.flush();
                            }
                            // success becomes true only once a file has been written. An archive
                            // that holds only directories or skipped entries leaves it false and
                            // takes the failure path.
                            success = true;
                        }
                    } catch (Exception e) {
                        // One entry that fails to write fails the whole archive.
                        e.printStackTrace();
                        success = false;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            if (success) {
                // Once the archive is deleted, a later download of the same name finds no file and
                // fetches it again.
                raw.delete();
                LaunchState.updatePending = false;
                activity.onLaunchStepChanged(LaunchStep.UNZIP_ASSETS);
            } else {
                // The archive is kept and the engine starts on the resources already in place, as
                // after a failed download. The version is not saved, so the next start unpacks the
                // archive again.
                LaunchState.updatePending = false;
                activity.onLaunchStepChanged(LaunchStep.CHECK_UPDATE);
            }
    }

    public ResourceUnzipper(LaunchActivity activity){
        this.activity = activity;
        this.listener = activity;
    }

}
