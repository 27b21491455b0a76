/*
 * Keeps the saved accounts as one JSON array string in private SharedPreferences. Every change
 * reads the whole list with getSavedAccounts, edits it in memory, and writes it all back with
 * save. The newest-first order and the one-per-name rule therefore hold only through addAccount.
 * Passwords are decrypted on read and encrypted on write, using the key PasswordKeys gives for the
 * context.
 */
package com.dalterio.module.login.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterio.framework.constants.PrefKeys;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.login.util.PasswordKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The accounts logged in on this device, newest first, one entry per user name. Passwords are
 * kept encrypted with PasswordKeys.
 */
public class AccountStore {

    public static ArrayList<AccountInfo> getSavedAccounts(Context ctx) {
        ArrayList<AccountInfo> list = new ArrayList<>();
        try {
            // The "[]" default makes a first run return an empty list.
            JSONArray array = new JSONArray(prefs(ctx).getString(PrefKeys.RSDK_ACCOUNT_DATA, "[]"));
            // A malformed entry throws and stops the loop, so only the entries before it are
            // returned. The next save then writes just those.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                AccountInfo info = new AccountInfo();
                info.setUserName(jo.getString("uName"));
                // optString gives "" when vName is missing. save leaves it missing when the name
                // is null, because org.json's put with null removes the key.
                info.setVisitorName(jo.optString("vName"));
                info.setPassword(CryptoUtils.decrypt(jo.getString("pwd"), PasswordKeys.getKey(ctx)));
                info.setVisitor(jo.getBoolean("isVisitor"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<AccountInfo> getAccounts(Context ctx) {
        return getSavedAccounts(ctx);
    }

    public static ArrayList<AccountInfo> loadAccounts(Context ctx) {
        return getSavedAccounts(ctx);
    }

    /** Puts the account first, replacing any entry with the same user name. */
    public static void addAccount(Context ctx, AccountInfo info) {
        ArrayList<AccountInfo> list = getSavedAccounts(ctx);
        // Remove, then insert: adding b to [a, b, c] gives [b, a, c].
        remove(list, info.getUserName());
        list.add(0, info);
        save(ctx, list);
    }

    public static void addVisitorAccount(Context ctx, AccountInfo info) {
        // Marks the entry so that removeVisitorAccounts drops it.
        info.setVisitor(true);
        addAccount(ctx, info);
    }

    public static void removeAccount(Context ctx, AccountInfo info) {
        ArrayList<AccountInfo> list = getSavedAccounts(ctx);
        remove(list, info.getUserName());
        save(ctx, list);
    }

    /** Drops the visitor entries, as after a visitor account is bound to a name. */
    public static void removeVisitorAccounts(Context ctx) {
        ArrayList<AccountInfo> list = getSavedAccounts(ctx);
        ArrayList<AccountInfo> kept = new ArrayList<>();
        for (AccountInfo info : list) {
            // The kept entries stay in their saved order.
            if (!info.isVisitor()) kept.add(info);
        }
        save(ctx, kept);
    }

    private static void remove(ArrayList<AccountInfo> list, String userName) {
        // Walks backward so that removing index i leaves the indices still to visit unchanged.
        // Every entry with that name is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUserName().equals(userName)) list.remove(i);
        }
    }

    private static void save(Context ctx, ArrayList<AccountInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountInfo info : list) {
                JSONObject jo = new JSONObject();
                jo.put("uName", info.getUserName());
                jo.put("vName", info.getVisitorName());
                // A null password is encrypted as "" instead.
                jo.put("pwd", CryptoUtils.encrypt(info.getPassword() == null ? "" : info.getPassword(), PasswordKeys.getKey(ctx)));
                jo.put("isVisitor", info.isVisitor());
                array.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes to disk in the background, but a read right after already sees the new
        // string.
        prefs(ctx).edit().putString(PrefKeys.RSDK_ACCOUNT_DATA, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
    }
}
