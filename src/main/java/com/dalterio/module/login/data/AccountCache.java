/*
 * Static session fields shared by the whole login module, which reads and writes them directly.
 * clear() resets them to their start values, so one login's data does not carry into the next.
 */
package com.dalterio.module.login.data;

/**
 * The signed-in session, kept in memory: filled by each login reply and cleared before the next.
 */
public class AccountCache {
    public static String uid;
    public static String userName;
    public static String displayName;
    public static String token;
    /** The encrypted u_info of the login reply. */
    public static String userInfo;
    public static String regType;
    public static String bindInfo;
    public static String mobile;
    public static String email;
    public static String idCard;
    /** Real-name verify type from id_card; "" until a login sets it. */
    public static String verifyType = "";
    public static boolean isVisitor;
    public static boolean pendingCertification;
    public static boolean needRealName;
    /** A device fact, not part of the session: clear() leaves it. */
    public static boolean realDevice;

    /**
     * Resets every session field to its start value; for example, verifyType goes back to ""
     * rather than null.
     */
    public static void clear() {
        uid = null;
        userName = null;
        displayName = null;
        token = null;
        userInfo = null;
        regType = null;
        bindInfo = null;
        mobile = null;
        email = null;
        idCard = null;
        verifyType = "";
        isVisitor = false;
        pendingCertification = false;
        needRealName = false;
    }
}
