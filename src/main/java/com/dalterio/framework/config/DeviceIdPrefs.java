/*
 * Reads and writes the SDK's device, app-key, init, login, session and role values as strings and
 * booleans in one private SharedPreferences file. Every accessor goes through prefs(), so each
 * call looks the file up by PrefKeys.PREF_NAME. Writes use apply(), so they are visible in memory
 * at once and reach disk later. Several accessors are aliases over the same key: the sign and
 * crypto keys both return the app key, and the session setters reuse the token, uid, username and
 * login-state keys, so writing one changes what the other reads. Missing strings read as "" except
 * the login count and account type, which default to "0"; missing booleans read as false.
 */
package com.dalterio.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterio.framework.constants.PrefKeys;

/**
 * Values saved in the PrefKeys.PREF_NAME preferences under the PrefKeys keys.
 */
public class DeviceIdPrefs {

    // Values that PrefKeys has no key for.
    private static final String GAME_ORIENTATION = "game_orientation";
    private static final String NOTICE_CONFIRMED = "notice_confirmed";
    private static final String SPLASH_SHOWN = "splash_shown";
    private static final String LOGOUT_FLAG = "logout_flag";
    private static final String SWITCH_MODE = "switch_mode";
    private static final String LOGIN_MODE = "login_mode";
    private static final String ACCOUNT_TYPE = "account_type";
    private static final String SECURITY_MARK = "security_mark";
    private static final String SESSION_KEY = "session_key";
    private static final String SESSION_EXTRA = "session_extra";

    /**
     * Android caches one SharedPreferences instance per file name in the process, so the repeated
     * lookups share the same object and the same in-memory values.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns def only when the key is absent; getString throws ClassCastException if the key
     * holds a non-string value.
     */
    private static String get(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    /**
     * apply() updates memory before returning, so a get() right after it sees the new value even
     * though the disk write finishes later.
     */
    private static void put(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    /**
     * An absent flag reads as false, so flags such as notice-confirmed or switch mode start unset
     * on a fresh install.
     */
    private static boolean getBool(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, false);
    }

    private static void putBool(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    // ---- device ----
    public static String getDeviceId(Context ctx) { return get(ctx, PrefKeys.DEV, ""); }
    public static void saveDeviceId(Context ctx, String v) { put(ctx, PrefKeys.DEV, v); }
    public static String getMac(Context ctx) { return get(ctx, PrefKeys.DEVICE_MAC, ""); }
    public static void saveMac(Context ctx, String v) { put(ctx, PrefKeys.DEVICE_MAC, v); }
    public static String getImei(Context ctx) { return get(ctx, PrefKeys.DEVICE_IMEI, ""); }
    public static void saveImei(Context ctx, String v) { put(ctx, PrefKeys.DEVICE_IMEI, v); }
    /**
     * The device type is stored under PrefKeys.DEVICE_EMULATOR; the setter and the getter share
     * that key.
     */
    public static String getDeviceType(Context ctx) { return get(ctx, PrefKeys.DEVICE_EMULATOR, ""); }
    public static void setDeviceType(Context ctx, String v) { put(ctx, PrefKeys.DEVICE_EMULATOR, v); }

    // ---- app keys: one app key signs, encrypts and decrypts ----
    public static String getAppKey(Context ctx) { return get(ctx, PrefKeys.APP_KEY, ""); }
    /**
     * getSignKey and getCryptoKey both delegate to getAppKey. Changing the key with setAppKey
     * therefore changes both UrlBuilder.sign and CryptoUtils.decrypt(Context, String) together.
     */
    public static String getSignKey(Context ctx) { return getAppKey(ctx); }
    public static String getCryptoKey(Context ctx) { return getAppKey(ctx); }
    /**
     * The game id is stored under PrefKeys.APP_ID by setAppId, and UrlBuilder sends it as the
     * app_id parameter.
     */
    public static String getGameId(Context ctx) { return get(ctx, PrefKeys.APP_ID, ""); }
    public static void setAppKey(Context ctx, String v) { put(ctx, PrefKeys.APP_KEY, v); }
    public static void setAppId(Context ctx, String v) { put(ctx, PrefKeys.APP_ID, v); }

    // ---- init ----
    public static String getInitInfo(Context ctx) { return get(ctx, PrefKeys.DATA_INIT, ""); }
    /**
     * Package-private, so init data is written from this package, through InitConfigStore.save,
     * while getInitInfo is public.
     */
    static void saveInitInfo(Context ctx, String v) { put(ctx, PrefKeys.DATA_INIT, v); }
    public static void setGameOrientation(Context ctx, String v) { put(ctx, GAME_ORIENTATION, v); }
    public static String getGameOrientation(Context ctx) { return get(ctx, GAME_ORIENTATION, ""); }
    public static boolean isNoticeConfirmed(Context ctx) { return getBool(ctx, NOTICE_CONFIRMED); }
    public static void setNoticeConfirmed(Context ctx, boolean v) { putBool(ctx, NOTICE_CONFIRMED, v); }
    public static boolean isSplashShown(Context ctx) { return getBool(ctx, SPLASH_SHOWN); }
    /** The server's device flag moves the user to the SDK's own login. */
    public static void setDeviceFlag(Context ctx, boolean v) { putBool(ctx, PrefKeys.SDK_SELF_LOGIN, v); }
    /**
     * Reads the same PrefKeys.SDK_SELF_LOGIN flag that setDeviceFlag writes; it is false until
     * that flag is set.
     */
    public static boolean isSelfOperated(Context ctx) { return getBool(ctx, PrefKeys.SDK_SELF_LOGIN); }

    // ---- login ----
    public static void setUid(Context ctx, String v) { put(ctx, PrefKeys.USER_ID, v); }
    public static String getUid(Context ctx) { return get(ctx, PrefKeys.USER_ID, ""); }
    public static void setToken(Context ctx, String v) { put(ctx, PrefKeys.TOKEN, v); }
    public static String getToken(Context ctx) { return get(ctx, PrefKeys.TOKEN, ""); }
    public static void setUserName(Context ctx, String v) { put(ctx, PrefKeys.USERNAME, v); }
    /**
     * setUname and setVname are aliases that write the same keys as setUserName and
     * setDisplayName.
     */
    public static void setUname(Context ctx, String v) { setUserName(ctx, v); }
    public static void setDisplayName(Context ctx, String v) { put(ctx, PrefKeys.USER_V_NAME, v); }
    public static void setVname(Context ctx, String v) { setDisplayName(ctx, v); }
    public static void setPassword(Context ctx, String v) { put(ctx, PrefKeys.PASSWORD, v); }
    public static void setVisitor(Context ctx, boolean v) { putBool(ctx, PrefKeys.SDK_VISITOR_FLAG, v); }
    public static void setLogoutFlag(Context ctx, boolean v) { putBool(ctx, LOGOUT_FLAG, v); }
    /**
     * The count is kept as text; an absent count reads "0" rather than "", so it parses as an
     * integer without a special case.
     */
    public static String getLoginCount(Context ctx) { return get(ctx, PrefKeys.RSDK_LOGIN_TIMES, "0"); }
    public static void setLoginCount(Context ctx, String v) { put(ctx, PrefKeys.RSDK_LOGIN_TIMES, v); }
    public static void setLoginState(Context ctx, boolean v) { putBool(ctx, PrefKeys.RSDK_LOGIN_STATUS, v); }
    public static boolean isSwitchMode(Context ctx) { return getBool(ctx, SWITCH_MODE); }
    public static boolean isAutoLogin(Context ctx) { return getBool(ctx, PrefKeys.RSDK_AUTO_LOGIN_SUPPORT); }
    public static void setAutoLogin(Context ctx, boolean v) { putBool(ctx, PrefKeys.RSDK_AUTO_LOGIN_SUPPORT, v); }
    public static void setSwitchMode(Context ctx, boolean v) { putBool(ctx, SWITCH_MODE, v); }
    public static String getLoginMode(Context ctx) { return get(ctx, LOGIN_MODE, ""); }
    public static void setLoginMode(Context ctx, String v) { put(ctx, LOGIN_MODE, v); }
    /**
     * An account type that was never set reads as "0".
     */
    public static String getAccountType(Context ctx) { return get(ctx, ACCOUNT_TYPE, "0"); }
    public static void setAccountType(Context ctx, String v) { put(ctx, ACCOUNT_TYPE, v); }
    public static boolean hasSecurityMark(Context ctx) { return getBool(ctx, SECURITY_MARK); }
    /** The last logged-in account, encrypted by module.login.AccountStore. */
    public static String getAccountCache(Context ctx) { return get(ctx, PrefKeys.RSDK_LAST_LOGIN_ACCOUNT, ""); }
    public static void putAccountCache(Context ctx, String v) { put(ctx, PrefKeys.RSDK_LAST_LOGIN_ACCOUNT, v); }

    // ---- session (cleared on logout) ----
    public static void setSessionToken(Context ctx, String v) { setToken(ctx, v); }
    /**
     * These session setters write the login keys TOKEN, USER_ID, USERNAME and RSDK_LOGIN_STATUS.
     * getToken and getUid therefore return whatever a session setter stored last.
     */
    public static void setSessionUid(Context ctx, String v) { setUid(ctx, v); }
    public static void setSessionUserName(Context ctx, String v) { setUserName(ctx, v); }
    /**
     * Unlike the other session values, the session key and extra have keys of their own, which are
     * not shared with the login section.
     */
    public static void setSessionKey(Context ctx, String v) { put(ctx, SESSION_KEY, v); }
    public static void setSessionExtra(Context ctx, String v) { put(ctx, SESSION_EXTRA, v); }
    public static void setSessionLoggedIn(Context ctx, boolean v) { setLoginState(ctx, v); }

    // ---- role ----
    public static void setRoleId(Context ctx, String v) { put(ctx, PrefKeys.ROLE_ID, v); }
    /**
     * All role and server values are stored as strings, including level, VIP, balance and creation
     * time, so numbers must be turned into text before they are saved.
     */
    public static void setRoleName(Context ctx, String v) { put(ctx, PrefKeys.ROLE_NAME, v); }
    public static void setRoleLevel(Context ctx, String v) { put(ctx, PrefKeys.ROLE_LEVEL, v); }
    public static void setServerId(Context ctx, String v) { put(ctx, PrefKeys.SERVER_ID, v); }
    public static void setServerName(Context ctx, String v) { put(ctx, PrefKeys.SERVER_NAME, v); }
    public static void setVip(Context ctx, String v) { put(ctx, PrefKeys.VIP, v); }
    public static void setPartyName(Context ctx, String v) { put(ctx, PrefKeys.PARTY_NAME, v); }
    public static void setExtra(Context ctx, String v) { put(ctx, PrefKeys.EXTRA, v); }
    public static void setBalance(Context ctx, String v) { put(ctx, PrefKeys.BALANCE, v); }
    public static void setTimeCreate(Context ctx, String v) { put(ctx, PrefKeys.CREATE_TIME, v); }
}
