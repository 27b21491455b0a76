/*
 * Keeps the addresses of the SDK's web pages (user center, agreements, customer service, forum,
 * news, payment, VIP and others) as mutable static strings that applyConfig can replace from a
 * flat server JSON object. Several fields have no default and stay null until the config supplies
 * them, so readers must handle null. issueUrl, liveChatUrl and errorPageUrl have no config key and
 * always keep their defaults.
 */
package com.dalterio.framework.config;

import android.text.TextUtils;

import org.json.JSONObject;

public class WebPageConfig {

    //用户中心
    public static String ucenterUrl;

    //礼包
    public static String giftUrl = "https://sy.gamesdk.example/sdk/v5/html/gift/gift.html";

    //用户协议
    public static String userAgreementUrl = "https://sy.gamesdk.example/sdk/v5/html/agreement/user_agreement.html";

    //隐私协议
    public static String privateProtocolUrl = "http://sy.gamesdk.example/sdk/v5/html/agreement/private.html";

    //找回密码
    public static String webFindPwdUrl;

    //客服中心
    public static String serviceUrl = "https://www.gamesdk.example/sdk/html/service/s_service.html";
    //客服展示页
    public static String serviceDisplayUrl = "https://sy.gamesdk.example/sdk/v5/html/serve/serve.html";

    //旧版客服中心
    public static String oldServiceUrl = "https://www.gamesdk.example/sdk/html/sersdk/k_service.html";

    //试玩账号转正式
    public static String visitorPermanentUrl;

    //帮助页
    public static String helpUrl;

    //问题反馈
    public static String issueUrl = "https://sy.gamesdk.example/sdk/v5/html/serve/s_issue.html";

    //在线客服
    public static String liveChatUrl = "https://sy.gamesdk.example/sdk/v5/html/serve/live_chat.html";

    //游戏论坛
    public static String forumUrl = "http://bbs.gamesdk.example/forum.php?mod=forumdisplay&fid=46&mobile=2";

    //游戏攻略
    public static String strategyUrl;

    //消息
    public static String newsUrl = "https://sy.gamesdk.example/sdk/v5/html/news/news.html";

    //游戏中心
    public static String gameCenterUrl;

    //用户确认
    public static String userConfirmUrl;

    public static String h5SdkUrl = "https://h5.gamesdk.example/sdk/sdk_enter.html";

    public static String payUrl = "https://pay.gamesdk.example/sdk_web/html/pay/pay.html";

    /**
     * This field is empty by default rather than null. applyConfig only replaces it with a value
     * that begins with http, so it is always either empty or a string starting with http.
     */
    public static String vipUrl = "";

    //错误页
    public static String errorPageUrl = "https://tsource.gamesdk.example/chinaSdk/error/error.html";

    /**
     * Unlike the UrlConfig version, all keys sit at the top level of the JSON. Several key names
     * differ from field names: gf_display sets giftUrl, kf and kf_display set the service pages,
     * old_kf the old service page, lt_display the forum and msg_display the news page. Absent or
     * unknown keys leave fields unchanged.
     */
    public static void applyConfig(String config) {
        try {
            JSONObject data = new JSONObject(config);
            if (data.has("ucenter")) {
                ucenterUrl = data.getString("ucenter");
            }

            if (data.has("gf_display")) {
                giftUrl = data.getString("gf_display");
            }

            if (data.has("user_agreement")) {
                userAgreementUrl = data.getString("user_agreement");
            }

            // has() is an exact, case-sensitive lookup, so the server config must use the key
            // private_protocal spelled exactly this way for the privacy page to be replaced.
            if (data.has("private_protocal")) {
                privateProtocolUrl = data.getString("private_protocal");
            }

            if (data.has("find_pwd")) {
                webFindPwdUrl = data.getString("find_pwd");
            }

            if (data.has("kf")) {
                serviceUrl = data.getString("kf");
            }

            if (data.has("kf_display")) {
                serviceDisplayUrl = data.getString("kf_display");
            }

            if (data.has("old_kf")) {
                oldServiceUrl = data.getString("old_kf");
            }

            if (data.has("visitor_permanent")) {
                visitorPermanentUrl = data.getString("visitor_permanent");
            }

            if (data.has("help")) {
                helpUrl = data.getString("help");
            }

            if (data.has("lt_display")) {
                forumUrl = data.getString("lt_display");
            }

            if (data.has("strategy")) {
                strategyUrl = data.getString("strategy");
            }

            if (data.has("msg_display")) {
                newsUrl = data.getString("msg_display");
            }

            if (data.has("game_center")) {
                gameCenterUrl = data.getString("game_center");
            }

            if (data.has("user_confirm")) {
                userConfirmUrl = data.getString("user_confirm");
            }

            if (data.has("h5sdk")) {
                h5SdkUrl = data.getString("h5sdk");
            }

            if (data.has("pay")) {
                payUrl = data.getString("pay");
            }

            if (data.has("vip")) {
                String vip = data.getString("vip");
                // vip is the only key with a check here. An empty value, or one not starting with
                // http such as a relative path, is ignored, and vipUrl keeps its previous value. A
                // value starting with https passes, since it also starts with http.
                if (!TextUtils.isEmpty(vip) && vip.startsWith("http")) {
                    vipUrl = vip;
                }
            }

        }catch (Throwable throwable){
            // A parse failure or other exception propagates unchanged, and any fields set earlier
            // in this method keep their new values; there is no rollback.
            throw sneakyThrow(throwable);
        }
    }

    //不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
