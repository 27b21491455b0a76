/*
 * Holds the endpoint addresses the SDK calls as mutable static strings, grouped by area: startup,
 * log collection, error reporting, payment, channel login, account and profile actions,
 * verification codes, websocket and notice services. Most defaults are built once, at class
 * initialization, by joining a host prefix with a path. applyConfig later replaces individual
 * entries from a server-supplied JSON document. Callers read the fields directly, so a read before
 * applyConfig runs gets the default and a read afterwards may get the override. Fields with no
 * matching key in applyConfig keep their defaults for the life of the process.
 */
package com.dalterio.framework.config;

import org.json.JSONObject;

public class UrlConfig {

    /**地址初始化相关**/
    //初始化url
    public static final String initUrl = "https://sy.gamesdk.example/sdk/v1/Init/_do";
    public static final String agreementUrl = "https://sy.gamesdk.example/sdk/v2/Agreement";


    /***日志上传**/
    public static String collectHost = "https://collect.gamesdk.example/v2";
    /**
     * The concatenation runs once when the class is initialized, so assigning collectHost later
     * changes neither this nor the other collect URLs; each one has to be overridden on its own
     * through the log section of applyConfig.
     */
    public static String deviceCollectUrl = (collectHost + "/Device/cl");//设备信息收集
    public static String roleActionCollectUrl = (collectHost + "/Game/roleActionCl");//角色操作日志收集
    public static String loginCollectUrl = (collectHost + "/Login/cl");//登录、注册日志收集
    public static String runLogCollectUrl = (collectHost + "/SdkRunLog/cl");//SDK运行日志收集
    public static String runExceptionsUrl = (collectHost + "/SdkRunLog/exceptions");//SDK运行异常日志收集
    public static String nodeLogCollectUrl = (collectHost + "/Dot/cl");//SDK节点日志收集
    /**
     * No key in applyConfig maps to this field, unlike the six collect URLs above it, so it always
     * keeps its collectHost-based default.
     */
    public static String xyzCollectUrl = (collectHost + "/Xyz/cl");//SDK日志收集

    /***异常收集**/
    public static String errorReportUrl = "https://sy.gamesdk.example/sdk/common/error/Report/index";//错误日志上报；
    public static String responseReportUrl = "https://sy.gamesdk.example/sdk/common/error/ResponseReport/index";//接口异常上报



    /***充值支付**/
    //充值中心
    public static String payCenterUrl = "https://paycenter.gamesdk.example/v3/html/payHomePage.html";
    //游戏支付
    public static String createOrderUrl = "https://apppay.gamesdk.example/v2/SjApp/createOrder";
    //渠道游戏支付
    public static String channelCreateOrderUrl = "https://apppay.gamesdk.example/v2/Channel/createOrder";



    /***渠道APP**/
    //渠道登录
    public static String channelLoginUrl = "https://channel.gamesdk.example/v2/User/login";
    /**
     * applyConfig has no key for channelBindUrl or channelReportUrl; only channelLoginUrl in this
     * group can be replaced, through the user section's cch_login key.
     */
    public static String channelBindUrl = "https://channel.gamesdk.example/id/Bind";
    public static String channelReportUrl = "https://channel.gamesdk.example/id/Report/";//渠道信息上报



    /***sdk主体**/
    public static String sdkV1Host = "https://sy.gamesdk.example/sdk/v1";
    public static String sdkV2Host = "https://sy.gamesdk.example/sdk/v2";

    //登录接口
    public static String loginUrl = (sdkV1Host + "/Login/_do");



    //第三方登录接口
    public static String thirdLoginUrl = (sdkV1Host + "/third/Login/_do");
    //第三方账号绑定
    public static String thirdBindUrl = (sdkV1Host + "/third/Bind/_do");
    //第三方账号解绑
    public static String thirdUnbindUrl = (sdkV1Host + "/third/UnBind/_do");
    //第三方账号空密码检测
    public static String thirdCheckEmptyUrl = (sdkV1Host + "/third/CheckEmpty/_do");
    //获取第三方账号绑定信息
    public static String thirdBindInfoUrl = (sdkV1Host + "/third/BindInfo/_do");


    //获取身份确认信息
    public static String idConfirmUrl = (sdkV1Host + "/IdConfirm/_do");


    //获取用户头像列表
    public static String avatarListUrl = (sdkV1Host + "/AvatarList/_do");

    public static String scoreLogUrl = (sdkV1Host + "/ScoreLog/_do");//用户积分明细
    public static String vipInfoUrl = (sdkV1Host + "/VipInfo/_do");//用户VIP等级详情

    // 根据UId获取用户信息
    public static String userInfoUrl = (sdkV1Host + "/UInfo/_do");
    // 获取对应游戏账号的特殊标示信息
    public static String extraInfoUrl = (sdkV1Host + "/UInfo/getExtraInfo");
    // 获取用户绑定信息
    public static String bindInfoUrl = (sdkV1Host + "/BindInfo/_do");


    //找回密码
    public static String findPwdUrl = (sdkV1Host + "/Find/_do");


    /**用户资料相关**/
    //修改昵称
    public static String nickNameUrl = (sdkV1Host + "/NickName/_do");
    //修改用户头像
    public static String avatarUrl = (sdkV1Host + "/Avatar/_do");
    //激活
    public static String activeUrl = (sdkV1Host + "/Active/_do");
    //激活检测
    public static String checkActiveUrl = (sdkV1Host + "/Active/check");
    //判断用户是否签到
    public static String isSignUrl = (sdkV1Host + "/SignIn/isSign");
    //签到
    public static String signInUrl = (sdkV1Host + "/SignIn/_do");
    //添加用户性别
    public static String sexUrl = (sdkV1Host + "/userinfo/Sex/_do");
    //添加用户生日
    public static String birUrl = (sdkV1Host + "/userinfo/Bir/_do");
    //添加用户地址
    public static String areaUrl = (sdkV1Host + "/userinfo/Area/_do");
    //绑定身份证
    public static String bindIdUrl = (sdkV1Host + "/bind/Id/_do");
    //绑定手机
    public static String bindMobileUrl = (sdkV1Host + "/bind/Mobile/_do");
    //绑定邮箱
    public static String bindEmailUrl = (sdkV1Host + "/bind/Email/_do");
    //修改手机绑定
    public static String changeMobileUrl = (sdkV1Host + "/bind/Mobile/change");
    //修改邮箱绑定
    public static String changeEmailUrl = (sdkV1Host + "/bind/Email/change");
    //获取用户绑定信息；
    public static String queryBindUrl = (sdkV2Host + "/bind/QueryBind/_do");
    //试玩转正式（账号）
    public static String visitorToAccountUrl = (sdkV1Host + "/per/Visitor2Per/_do");
    //试玩转正式（手机）
    public static String visitorToMobileUrl = (sdkV1Host + "/per/Mobile2Per/_do");



    /**用户账号密码**/
    //检测原密码
    public static String checkPwdUrl = (sdkV1Host + "/pwd/Check/_do");
    //修改账户密码
    public static String changePwdUrl = (sdkV1Host + "/pwd/Change/_do");
    //手机注册登陆
    public static String mobileRegUrl = (sdkV1Host + "/reg/MobileReg/_do");
    //账号注册登陆
    public static String accountRegUrl = (sdkV1Host + "/reg/AccountReg/_do");
    //试玩注册
    public static String visitorRegUrl = (sdkV1Host + "/reg/VisitorReg/_do");
    //获取账号名
    public static String getAccountUrl = (sdkV1Host + "/reg/GetAccount/_do");



    /***验证码相关**/
    //发送手机验证码
    public static String mobileVcodeUrl = (sdkV1Host + "/Mobile/_do");
    //验证验证码是否正确
    public static String checkVcodeUrl = (sdkV1Host + "/vcode/Check/_do");
    //获取邮箱验证码
    public static String emailVcodeUrl = (sdkV1Host + "/vcode/Email/_do");


    //websocket连接
    public static String wsUrl = "wss://sdk-ws.gamesdk.example:7575";


    /***用户验证相关**/
    //上报用户验证信息
    public static String identifyReportUrl = (sdkV1Host + "/identify/Report/_do");
    //设备身份检测；
    public static String deviceCheckUrl = (sdkV1Host + "/identify/DeviceCheck/_do");
    //提交身份信息；
    public static String idVerifyUrl = (sdkV1Host + "/bind/verify/_do");


    //空连接
    public static String blankUrl = "";
    //生成token接口
    public static String wsTokenUrl = "https://api-sdk-ws.gamesdk.example/api/v1/token";
    //用户短信类型
    public static String userSmsUrl = "https://my.gamesdk.example/sdk/v2/FloatTip/tip/";
    //角色创建时间
    public static String roleCreateTimeUrl = "https://inform.gamesdk.example/Role/getCreatetime";
    //服务器时间
    public static String serviceTimeUrl = "https://inform.gamesdk.example/Time/getServiceTime";
    //SDK推送。
    public static String pushMsgUrl = "https://inform.gamesdk.example/v2/Push/getMsg";

    /**
     * The top-level JSON may hold three sections: log, pay and user. Each section is read as a
     * string and parsed again as its own JSON object. Inside a section a field is replaced only
     * when its key is present, so absent and unknown keys leave values untouched. For example, a
     * user section of {"login":"A","get_user":"B"} sets loginUrl to A and visitorRegUrl to B and
     * changes nothing else. Values are not checked, so an empty string is stored as it is.
     */
    public static void applyConfig(String config) {
        try {
            // Malformed or empty input makes this constructor throw, and the catch below is
            // reached before any field has changed.
            JSONObject data = new JSONObject(config);
            if (data.has("log")) {
                // The section value is fetched as text and parsed a second time; if that text is
                // not a JSON object the constructor throws, and no log field has been changed yet.
                JSONObject jsonObject = new JSONObject(data.getString("log"));
                if (jsonObject.has("device")) {
                    deviceCollectUrl = jsonObject.getString("device");
                }

                if (jsonObject.has("role")) {
                    roleActionCollectUrl = jsonObject.getString("role");
                }

                if (jsonObject.has("login")) {
                    loginCollectUrl = jsonObject.getString("login");
                }

                if (jsonObject.has("run_log")) {
                    runLogCollectUrl = jsonObject.getString("run_log");
                }

                if (jsonObject.has("run_ex")) {
                    runExceptionsUrl = jsonObject.getString("run_ex");
                }

                if (jsonObject.has("node_log")) {
                    nodeLogCollectUrl = jsonObject.getString("node_log");
                }
            }

            if (data.has("pay")) {
                // If this section or the user section fails to parse, the exception propagates
                // after the log fields above have already been reassigned; nothing is rolled back.
                JSONObject jsonObject = new JSONObject(data.getString("pay"));
                if (jsonObject.has("paycenter")) {
                    payCenterUrl = jsonObject.getString("paycenter");
                }

                if (jsonObject.has("create_order")) {
                    createOrderUrl = jsonObject.getString("create_order");
                }

                // The cch_ prefix marks the channel variant; this key sets channelCreateOrderUrl,
                // not createOrderUrl.
                if (jsonObject.has("cch_create_order")) {
                    channelCreateOrderUrl = jsonObject.getString("cch_create_order");
                }
            }


            if (data.has("user")) {
                // Besides account actions, this section also carries the websocket, push, server
                // time, role creation time and third-party keys, so every override outside logging
                // and payment arrives here.
                JSONObject jsonObject = new JSONObject(data.getString("user"));
                if (jsonObject.has("login")) {
                    // This key has the same name as the log section's login entry, but here it
                    // targets loginUrl; the two sections are read independently.
                    loginUrl = jsonObject.getString("login");
                }

                if (jsonObject.has("cch_login")) {
                    channelLoginUrl = jsonObject.getString("cch_login");
                }

                if (jsonObject.has("account_reg")) {
                    accountRegUrl = jsonObject.getString("account_reg");
                }

                if (jsonObject.has("mobile_reg")) {
                    mobileRegUrl = jsonObject.getString("mobile_reg");
                }

                // The key get_user sets the visitor registration endpoint and get_uname below sets
                // getAccountUrl; these pairings come from the key names the method checks, not
                // from the field names.
                if (jsonObject.has("get_user")) {
                    visitorRegUrl = jsonObject.getString("get_user");
                }

                if (jsonObject.has("get_uname")) {
                    getAccountUrl = jsonObject.getString("get_uname");
                }

                if (jsonObject.has("mobile_vcode")) {
                    mobileVcodeUrl = jsonObject.getString("mobile_vcode");
                }

                if (jsonObject.has("email_vcode")) {
                    emailVcodeUrl = jsonObject.getString("email_vcode");
                }

                if (jsonObject.has("check_active")) {
                    checkActiveUrl = jsonObject.getString("check_active");
                }

                if (jsonObject.has("do_active")) {
                    activeUrl = jsonObject.getString("do_active");
                }


                if (jsonObject.has("confirm_info")) {
                    idConfirmUrl = jsonObject.getString("confirm_info");
                }

                if (jsonObject.has("bind_id")) {
                    bindIdUrl = jsonObject.getString("bind_id");
                }

                if (jsonObject.has("bind_mobile")) {
                    bindMobileUrl = jsonObject.getString("bind_mobile");
                }

                if (jsonObject.has("change_mobile")) {
                    changeMobileUrl = jsonObject.getString("change_mobile");
                }

                if (jsonObject.has("bind_email")) {
                    bindEmailUrl = jsonObject.getString("bind_email");
                }

                if (jsonObject.has("change_email")) {
                    changeEmailUrl = jsonObject.getString("change_email");
                }

                if (jsonObject.has("get_bind_info")) {
                    // get_bind_info sets bindInfoUrl, built on sdkV1Host, while query_bind further
                    // down sets queryBindUrl, built on sdkV2Host; they are separate endpoints with
                    // separate keys.
                    bindInfoUrl = jsonObject.getString("get_bind_info");
                }

                if (jsonObject.has("find_pwd")) {
                    findPwdUrl = jsonObject.getString("find_pwd");
                }

                if (jsonObject.has("avatar_list")) {
                    avatarListUrl = jsonObject.getString("avatar_list");
                }

                if (jsonObject.has("up_avatar")) {
                    avatarUrl = jsonObject.getString("up_avatar");
                }

                if (jsonObject.has("up_nickname")) {
                    nickNameUrl = jsonObject.getString("up_nickname");
                }

                if (jsonObject.has("get_user_info_by_uid")) {
                    userInfoUrl = jsonObject.getString("get_user_info_by_uid");
                }

                if (jsonObject.has("get_extra_info")) {
                    extraInfoUrl = jsonObject.getString("get_extra_info");
                }

                if (jsonObject.has("vip_info")) {
                    vipInfoUrl = jsonObject.getString("vip_info");
                }

                if (jsonObject.has("score_log")) {
                    scoreLogUrl = jsonObject.getString("score_log");
                }

                if (jsonObject.has("sign_in")) {
                    signInUrl = jsonObject.getString("sign_in");
                }

                if (jsonObject.has("is_sign")) {
                    isSignUrl = jsonObject.getString("is_sign");
                }

                if (jsonObject.has("vis_to_mob")) {
                    visitorToMobileUrl = jsonObject.getString("vis_to_mob");
                }

                if (jsonObject.has("vis_to_acc")) {
                    visitorToAccountUrl = jsonObject.getString("vis_to_acc");
                }


                // up_pwd is the password change endpoint and ch_pwd below is the old-password
                // check; the short keys are easy to swap.
                if (jsonObject.has("up_pwd")) {
                    changePwdUrl = jsonObject.getString("up_pwd");
                }

                if (jsonObject.has("ch_pwd")) {
                    checkPwdUrl = jsonObject.getString("ch_pwd");
                }

                if (jsonObject.has("up_sex")) {
                    sexUrl = jsonObject.getString("up_sex");
                }

                if (jsonObject.has("up_bir")) {
                    birUrl = jsonObject.getString("up_bir");
                }

                if (jsonObject.has("up_area")) {
                    areaUrl = jsonObject.getString("up_area");
                }

                // ch_vcode sets the code check endpoint, while mobile_vcode and email_vcode
                // earlier set the code sending endpoints.
                if (jsonObject.has("ch_vcode")) {
                    checkVcodeUrl = jsonObject.getString("ch_vcode");
                }

                // The websocket address is also taken from the user section; any read of wsUrl
                // before this assignment gets the default host and port 7575.
                if (jsonObject.has("ws_connect")) {
                    wsUrl = jsonObject.getString("ws_connect");
                }

                if (jsonObject.has("ws_token")) {
                    wsTokenUrl = jsonObject.getString("ws_token");
                }

                if (jsonObject.has("identify_report")) {
                    identifyReportUrl = jsonObject.getString("identify_report");
                }

                if (jsonObject.has("user_sms")) {
                    userSmsUrl = jsonObject.getString("user_sms");
                }

                if (jsonObject.has("role_cre_time")) {
                    roleCreateTimeUrl = jsonObject.getString("role_cre_time");
                }

                if (jsonObject.has("service_time")) {
                    serviceTimeUrl = jsonObject.getString("service_time");
                }

                if (jsonObject.has("push_msg")) {
                    pushMsgUrl = jsonObject.getString("push_msg");
                }

                if (jsonObject.has("third_login")) {
                    thirdLoginUrl = jsonObject.getString("third_login");
                }

                // This override replaces the only default built on sdkV2Host, and the new value
                // need not use that host.
                if (jsonObject.has("query_bind")) {
                    queryBindUrl = jsonObject.getString("query_bind");
                }

                if (jsonObject.has("third_bind")) {
                    thirdBindUrl = jsonObject.getString("third_bind");
                }

                if (jsonObject.has("third_unbind")) {
                    thirdUnbindUrl = jsonObject.getString("third_unbind");
                }

                // check_empty_pwd sets thirdCheckEmptyUrl, one of five third-party fields this
                // section can set.
                if (jsonObject.has("check_empty_pwd")) {
                    thirdCheckEmptyUrl = jsonObject.getString("check_empty_pwd");
                }

                if (jsonObject.has("third_bind_info")) {
                    thirdBindInfoUrl = jsonObject.getString("third_bind_info");
                }

                // Together with identify_report above and id_device_check below, this key covers
                // all three identity verification endpoints in this class.
                if (jsonObject.has("id_verify")) {
                    idVerifyUrl = jsonObject.getString("id_verify");
                }

                if (jsonObject.has("id_device_check")) {
                    deviceCheckUrl = jsonObject.getString("id_device_check");
                }
            }

        }catch (Throwable throwable){
            // Every failure, including a JSONException from parsing, is rethrown unchanged rather
            // than swallowed, so callers see the original exception type although applyConfig
            // declares no checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    //不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is thrown as it
        // is. The RuntimeException return type is never produced; it only lets callers write throw
        // sneakyThrow(...), so the compiler treats that path as ending. At the call site T is
        // inferred as RuntimeException, so no throws clause is needed there.
        throw (T) throwable;
    }
}
