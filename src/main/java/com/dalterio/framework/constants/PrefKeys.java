/*
 * Holds string constants shared across the program, grouped by their section comments into user
 * data, global settings and game role data. Callers use the constant names, but only the string
 * values are ever compared or stored, so a value must stay exactly as written even when its
 * spelling differs from its constant's name. Every value in the class is distinct, so no two
 * constants alias the same entry.
 */
package com.dalterio.framework.constants;

public class PrefKeys {

    // ========================= 用户信息 =========================
    public static final String BALANCE = "balance";
    public static final String VIP = "vip";
    public static final String PARTY_NAME = "partyName";
    public static final String EXTRA = "extra";
    public static final String CREATE_TIME = "createtime";
    public static final String APP_ID = "app_id";
    public static final String APP_KEY = "app_key";
    public static final String CCH_ID = "cch_id";
    public static final String MD_ID = "md_id";
    /**
     * The value is all lowercase "userid", while the role keys below use camel case such as
     * "roleId"; string keys match exactly, so the case of each value has to be kept as written.
     */
    public static final String USER_ID = "userid";
    public static final String USERNAME = "username";
    public static final String USER_V_NAME = "uservname";
    public static final String PASSWORD = "pwd";
    public static final String TOKEN = "token";
    public static final String RSDK_IS_FIRST_LOGIN = "rsdk_is_first_login";
    public static final String RSDK_LOGIN_STATUS = "rsdk_login_status";
    /**
     * The constant names and their values diverge here: RSDK_LOGIN_TIMES maps to
     * "rsdk_sdk_login_times", with an extra "sdk_", and the next three keys follow the same
     * pattern. When tracing stored data, search by the value rather than by the constant name.
     */
    public static final String RSDK_LOGIN_TIMES = "rsdk_sdk_login_times";
    public static final String RSDK_ACCOUNT_DATA = "rsdk_sdk_account_data";
    public static final String RSDK_VISITOR_DATA = "rsdk_sdk_visitor_data";
    public static final String RSDK_LAST_LOGIN_ACCOUNT = "rsdk_sdk_last_login_account";
    public static final String RSDK_AUTO_LOGIN_SUPPORT = "rsdk_user_support_auto_login";
    public static final String FW_LAST_X = "fw_last_x";
    public static final String FW_LAST_Y = "fw_last_y";
    public static final String FW_BALL_SWITCH = "fw_ball_switch";
    /**
     * The constant says RECOVER_ON_CLOSE but its value says "recover_from_close"; only the value
     * counts at runtime.
     */
    public static final String FW_BALL_RECOVER_ON_CLOSE = "fw_ball_recover_from_close";
    public static final String DETAIL_ADDRESS_PROVINCE = "detail_address_p";
    /**
     * PLATFORM sits among the detail_ address keys, but its value is the plain word "android", not
     * a detail_ key; its place in the list has no effect on how it behaves.
     */
    public static final String PLATFORM = "android";
    public static final String DETAIL_ADDRESS_AREA = "detail_address_a";
    public static final String DETAIL_BIRTH_YEAR = "detail_birth_y";
    public static final String DETAIL_BIRTH_MONTH = "detail_birth_m";
    public static final String DETAIL_BIRTH_DAY = "detail_birth_d";
    public static final String DETAIL_SEX = "detail_sex";
    /**
     * 是否使用新版支付
     */
    public static final String IS_NEW_PAY =           "isNewPay";
    /**
     * 是否使用新版登录
     */
    public static final String IS_NEW_LOGIN =         "isNewLogin";

    // ========================== 全局配置 ==========================
    /**
     * 本地配置文件名称（偏好名称）
     */
    public static final String PREF_NAME =            "sjoy_pref";
    public static final String DATA_INIT =            "data_init";
    public static final String DEV =                  "dev";
    public static final String DEVICE_MAC =           "device_mac";
    public static final String DEVICE_IMEI =          "device_imei";
    public static final String DEVICE_OAID =          "device_oaid";

    public static final String DEVICE_EMULATOR =      "device_emulator";  // 是否是模拟器
    public static final String DEBUG =                "debug";
    public static final String SDK_VERSION =          "sdkversion";
    public static final String SDK_NODE_VERSION =     "sdknodeversion";
    public static final String ONLINE_VER_CODE =      "onlinevercode";
    public static final String SDK_ID =               "sdk_id";
    public static final String SDK_RUN_ID =           "sdk_run_id";
    public static final String SDK_FLOAT_SWITCH =     "sdk_float_switch";    // 是否打开浮窗
    public static final String SDK_SELF_LOGIN =       "sdk_self_login";      // 是否使用sdk自己的登录流程
    public static final String SDK_VISITOR_FLAG =     "sdk_boolean_visitor"; // 是否使用了游客账号登录过
    /**
     * The value keeps the spelling "protocal"; correcting it would point lookups at a different
     * key than the one already written.
     */
    public static final String SDK_USER_PROTOCOL =    "sdk_user_protocal";   // SDK用户协议
    /**
     * The value keeps the spelling "lacation" for the same reason; it is a separate key from the
     * FW_LAST_X and FW_LAST_Y pair.
     */
    public static final String SDK_FLOAT_WINDOW_LOCATION = "sdk_floatwindow_lacation"; //浮标位置
    public static final String REQUEST_PERMISSIONS =  "requestPermissions";
    public static final String AUTO_REGISTER_VISITOR ="autoRegisterVisitor";
    // ============================== 游戏角色信息 ==================
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_NAME = "roleName";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String SERVER_ID = "serverId";
    public static final String SERVER_NAME = "serverName";

}
