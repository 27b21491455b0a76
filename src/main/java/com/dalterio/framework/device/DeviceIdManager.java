/*
 * Produces a device identifier and the IMEI and MAC values it can be built from. Each value is
 * cached twice: in DeviceIdPrefs, and as an encrypted file in a dot-folder on external storage
 * whose file name starts with the manufacturer name. Each getter tries the prefs first, then the
 * file, then a platform lookup, and finally IdGenerator. It then writes the result back to both
 * stores, so a value lost from one store is restored from the other. getDeviceId reaches
 * generateDeviceId, and through it getImei and getMacAddress, only when neither store holds an id.
 * The singleton is created lazily under a class lock.
 */
package com.dalterio.framework.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.framework.utils.IdGenerator;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;
import com.dalterio.open.common.PhoneUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DeviceIdManager {

    /**
     * The folder is created directly under the external storage root, not inside an app-specific
     * directory.
     */
    private final static String STORAGE_FOLDER = ".uts";
    /**
     * Every file is encrypted and decrypted with this same key, so values written under one key
     * can only be read back under that key.
     */
    private static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    private static final String SALT = "YOUR_SALT";
    /**
     * Each suffix is appended to the manufacturer name to give every value its own file. With the
     * "Device" fallback name, the files are "Device" for the id, "Device_Imei" and "Device_Mac".
     */
    private static final String IMEI_SUFFIX = "_Imei";
    private static final String MAC_SUFFIX = "_Mac";

    private static DeviceIdManager instance;

    private DeviceIdManager() {
    }

    /**
     * The null check is repeated under the lock, so two threads that both see null in getInstance
     * still end up sharing one object.
     */
    private static DeviceIdManager createInstance() {
        synchronized (DeviceIdManager.class) {
            if (instance == null) {
                instance = new DeviceIdManager();
            }
            return instance;
        }
    }

    public static DeviceIdManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * 生成Android 设备唯一标识。
     *
     * @param context Android上下文，使用SDK 初始化时的上下文
     * @return 小写的设备标识
     */
    public String getDeviceId(Context context) {
        String deviceCode = DeviceIdPrefs.getDeviceId(context);

        if (TextUtils.isEmpty(deviceCode)) {
            try {
                deviceCode = readStoredValue(getManufacturerName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(deviceCode)) {
            deviceCode = generateDeviceId(context);
        }

        // Writing back happens even when the value came from the prefs. That recreates a deleted
        // file and refills the prefs from the file on the next call.
        writeStoredValue(getManufacturerName(), deviceCode);
        DeviceIdPrefs.saveDeviceId(context, deviceCode);

        // Only the returned copy is lowercased; both stores keep the original case. For example, a
        // stored "AB12" is returned as "ab12".
        return deviceCode.toLowerCase();
    }

    /**
     * Hashes the IMEI followed by the MAC with MD5. Either part is swapped for a fresh IdGenerator
     * value when it is empty or the literal "null". The MAC part is also swapped when it equals
     * "020000000000", which is the fixed Android placeholder MAC after getMacAddress strips its
     * colons.
     */
    private String generateDeviceId(Context context) {
        final String imei = getImei(context);
        final String mac = getMacAddress(context);
        return EncryptUtils
                .encryptMD5ToString(((TextUtils.isEmpty(imei) || imei.equals("null")) ? IdGenerator.generate() : imei)
                        + ((mac.equals("020000000000") || TextUtils.isEmpty(mac) || mac.equals("null")) ? IdGenerator
                        .generate() : mac));
    }

    /**
     * 获取设备Mac地址，会尝试从本地读取，如果没有则会生成
     *
     * @param context Android上下文
     * @return 设备MAC地址或生成的标识
     */
    public String getMacAddress(Context context) {
        String mac = DeviceIdPrefs.getMac(context);

        if (TextUtils.isEmpty(mac)) {
            try {
                mac = readStoredValue(getManufacturerName() + MAC_SUFFIX);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(mac)) {
            try {
                mac = DeviceUtils.getMacAddress(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If every source failed, a generated value is stored in place of a real MAC, so later
        // calls return that generated value, not the hardware address.
        mac = TextUtils.isEmpty(mac) ? IdGenerator.generate() : mac;

        // Strips every character that is not a letter, digit or underscore, so "aa:bb:cc:dd:ee:ff"
        // becomes "aabbccddeeff" before it is saved.
        mac = mac.replaceAll("[^\\w]", "");
        DeviceIdPrefs.saveMac(context, mac);
        writeStoredValue(getManufacturerName() + MAC_SUFFIX, mac);

        return mac;
    }

    /**
     * 获取设备IMEI值。
     * SDK会尝试从本地读取IMEI，如果没有则会生成
     *
     * @param context Android上下文
     * @return 设备IMEI
     */
    public String getImei(Context context) {
        String imei = DeviceIdPrefs.getImei(context);

        if (TextUtils.isEmpty(imei)) {
            imei = readStoredValue(getManufacturerName() + IMEI_SUFFIX);
        }

        if (TextUtils.isEmpty(imei)) {
            try {
                imei = PhoneUtils.getIMEI(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same fallback as the MAC: once a generated IMEI is saved, it is returned from the prefs
        // or the file from then on.
        imei = TextUtils.isEmpty(imei) ? IdGenerator.generate() : imei;

        imei = imei.replaceAll("[^\\w]", "");
        DeviceIdPrefs.saveImei(context, imei);
        writeStoredValue(getManufacturerName() + IMEI_SUFFIX, imei);

        return imei;
    }

    /**
     * 获取设备制造商
     *
     * @return 制造商名称，为空时返回 "Device"
     */
    private String getManufacturerName() {
        String manufacturer = DeviceUtils.getManufacturer();
        return TextUtils.isEmpty(manufacturer) ? "Device" : manufacturer;
    }

    /**
     * Reads the whole file and joins its lines without separators, then decrypts the result.
     * getStorageFile creates a missing file, so a first read finds an empty file and returns null,
     * which sends callers on to the next source.
     */
    private String readStoredValue(String fileName) {
        String cache = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = getStorageFile(fileName);
            BufferedReader br = null;
            String data = "";
            try {
                br = new BufferedReader(new FileReader(f));
                String readLine = "";
                while ((readLine = br.readLine()) != null) {
                    data += readLine;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // If opening the file failed, br is still null here; the NullPointerException
                    // from close is swallowed by the empty catch.
                    br.close();
                } catch (Exception e) {
                }
            }
            cache = data;

            return null != cache && !cache.equals("") ? CryptoUtils.decrypt(cache, ENCRYPT_KEY) : null;
        }

        return null;
    }

    private void writeStoredValue(String fileName, String value) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File storeFile = getStorageFile(fileName);
                // The second argument false overwrites the file, so it always holds exactly one
                // encrypted value.
                FileWriter writer = new FileWriter(storeFile.getAbsolutePath(), false);
                writer.write(CryptoUtils.encrypt(value, ENCRYPT_KEY));
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For an empty name, or when creation fails, this returns new File(""). Reads and writes on
     * that file then fail inside their own catch blocks.
     */
    private File getStorageFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            try {
                String filePath = getStorageDir() + fileName;
                File file = new File(filePath);

                if (!file.exists()) {
                    file.createNewFile();
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return new File("");
            }
        } else {
            return new File("");
        }
    }

    private String getStorageDir() {
        File d = new File(getExternalRoot() + File.separator + STORAGE_FOLDER);
        // mkdir creates only this last level, so it depends on the external root already existing.
        if (!d.exists())
            d.mkdir();

        return getExternalRoot() + File.separator + STORAGE_FOLDER + File.separator;
    }

    /**
     * 获取外部存储根目录
     *
     * @return 外部存储根目录的绝对路径
     */
    private String getExternalRoot() {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
        try {
            // mkdirs does nothing for a directory that already exists, so in practice only a
            // missing root gets created here.
            if (!path.exists() || path.isDirectory())
                path.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path.getAbsolutePath();
    }
}
