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
    public DownloadListener listener;

    public void unzip() {
            String rawPath = activity.getFilesDir().getAbsolutePath() + "/games/https/cdn.example/android/" + LaunchState.zipName;
            long total = 0;
            try {
                java.util.Enumeration<? extends ZipEntry> entries = new ZipFile(rawPath).entries();
                while (entries.hasMoreElements()) {
                    total += entries.nextElement().getSize();
                }
            } catch (IOException e2) {
                total = 0;
            }

            boolean success = false;
            long progress = 0;
            File raw = new File(rawPath);
            String dirPath = raw.getParent() + "/";
            try {
                FileInputStream fis = new FileInputStream(raw.getAbsolutePath());
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fis));
                while (true) {
                    ZipEntry zipEntry = zin.getNextEntry();
                    if (zipEntry == null) {
                        break;
                    }
                    try {
                        byte[] buffer = new byte[1024];
                        String zipEntryDir = zipEntry.getName();
                        File outFile = new File(dirPath + zipEntryDir);
                        // 跳过解压目录之外的条目
                        if (!outFile.getCanonicalPath().startsWith(new File(dirPath).getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        if (zipEntryDir.endsWith("/")) {
                            outFile.mkdirs();
                        } else {
                            File parent = new File(outFile.getParent());
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            FileOutputStream fos = new FileOutputStream(outFile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
                            while (true) {
                                int count = zin.read(buffer, 0, buffer.length);
                                if (count == -1) {
                                    break;
                                }
                                bos.write(buffer, 0, count);
                                progress += count;
                                activity.updateProgress(progress, total);
                            }
                            bos.flush();
                            bos.close();
                            success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                zin.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            if (success) {
                raw.delete();
                LaunchState.skipUpdate = false;
                activity.onLaunchStepChanged(LaunchStep.UNZIP_ASSETS);
            }
    }

    public ResourceUnzipper(LaunchActivity activity){
        this.activity = activity;
        this.listener = activity;
    }

}
