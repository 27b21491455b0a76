/*
 * Builds encoded request bodies for login, name lookup and account binding, and keeps one saved
 * account record in the device account cache. Each request method puts its fields into a JSON
 * object and encodes it with CryptoUtils.encodeRequest, using the crypto key from DeviceIdPrefs. A
 * saved record has two layers: saveAccount first encrypts the password with the PasswordKeys key,
 * then encrypts the whole JSON with a fixed key string. loadAccount and updateSavedAccount undo
 * those layers in reverse order. clearAccount stores an empty string, which both readers treat as
 * having no record.
 */
package com.dalterio.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.login.util.PasswordKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {

    /**
     * Produces the encoded form of {"vname": userName, "pwd": password}; any exception, checked or
     * not, passes through sneakyThrow unwrapped, so callers see the original exception type.
     */
    public static String encodeLoginRequest(Context ctx, String userName, String password) throws JSONException {
        try {
            JSONObject jo = new JSONObject();
            jo.put("vname", userName);
            jo.put("pwd", password);

            return CryptoUtils.encodeRequest(jo.toString(), DeviceIdPrefs.getCryptoKey(ctx));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Same encoding as the login request but with only the "vname" field; checked exceptions
     * escape even though none are declared.
     */
    public static String encodeNameRequest(Context ctx, String uName) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("vname", uName);

            return CryptoUtils.encodeRequest(jo.toString(), DeviceIdPrefs.getCryptoKey(ctx));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * This body uses the key "uname" for the name, not the "vname" used by the other two requests.
     */
    public static String encodeBindRequest(Context ctx, String uName, String bindVal) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uname", uName);
            jo.put("bind_val", bindVal);

            return CryptoUtils.encodeRequest(jo.toString(), DeviceIdPrefs.getCryptoKey(ctx));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns null when the cache is empty, or when the decrypted text is not valid JSON or lacks
     * any of the four keys, since getString and getBoolean throw JSONException on a missing key;
     * only JSONException is caught here.
     */
    public static AccountInfo loadAccount(Context ctx) {
        // 获取 AccountInfo 字符串内容
        String account = DeviceIdPrefs.getAccountCache(ctx);
        if (TextUtils.isEmpty(account)) return null;

        // 解密 AccountInfo 字符串
        String content = CryptoUtils.decrypt(account, ".com.dalterio.sdk");
        try {
            JSONObject jo = new JSONObject(content);

            // 生成 AccountInfo 实例并设置属性
            AccountInfo info = new AccountInfo();
            info.setUserName(jo.getString("uName"));
            info.setVisitorName(jo.getString("vName"));
            // The password has its own inner encryption layer, so it is decrypted again with the
            // PasswordKeys key after the outer layer is removed.
            info.setPassword(CryptoUtils.decrypt(jo.getString("pwd"), PasswordKeys.getKey(ctx)));
            info.setVisitor(jo.getBoolean("isVisitor"));

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null info stores nothing. If building the JSON fails, the exception is swallowed and the
     * previous cache stays as it was. The key names written here must match those read by
     * loadAccount and updateSavedAccount.
     */
    public static void saveAccount(Context ctx, AccountInfo info) {
        if (info == null) return;

        try {
            // 生成存储 JSONObject
            JSONObject jo = new JSONObject();
            jo.put("uName", info.getUserName());
            jo.put("vName", info.getVisitorName());
            jo.put("pwd", CryptoUtils.encrypt(info.getPassword(), PasswordKeys.getKey(ctx)));
            jo.put("isVisitor", info.isVisitor());

            DeviceIdPrefs.putAccountCache(ctx, CryptoUtils.encrypt(jo.toString(), ".com.dalterio.sdk"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearAccount(Context ctx) {
        DeviceIdPrefs.putAccountCache(ctx, "");
    }

    /**
     * Overwrites the record only when one already exists and its user name equals either the new
     * user name or the new visitor name. For example, a stored "guest1" is replaced by info whose
     * visitor name is "guest1". With an empty cache, nothing is written.
     */
    public static void updateSavedAccount(Context ctx, AccountInfo info) {
        // 获取 AccountInfo 字符串内容
        String account = DeviceIdPrefs.getAccountCache(ctx);
        if (TextUtils.isEmpty(account)) return;

        // 解密 AccountInfo 字符串
        String content = CryptoUtils.decrypt(account, ".com.dalterio.sdk");
        try {
            JSONObject jo = new JSONObject(content);

            AccountInfo savedInfo = new AccountInfo();
            savedInfo.setUserName(jo.getString("uName"));
            savedInfo.setVisitorName(jo.getString("vName"));
            savedInfo.setPassword(CryptoUtils.decrypt(jo.getString("pwd"), PasswordKeys.getKey(ctx)));
            savedInfo.setVisitor(jo.getBoolean("isVisitor"));

            if (savedInfo.getUserName().equals(info.getUserName()) || savedInfo.getUserName().equals(info.getVisitorName())) {
                saveAccount(ctx, info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is rethrown as is;
        // callers write "throw sneakyThrow(e)" only so the compiler accepts the method without a
        // return.
        throw (T) thrown;
    }
}
