/*
 * Part of the server stand-in (see StubServer): the SDK API endpoints, chosen by path (case
 * ignored). Parameters come from the query, a form or JSON body, and any value that is, or
 * decrypts with the app key to, a JSON object lends its fields (so {"vname","pwd"} payloads work).
 * Several names are accepted for one field (see arg calls). A session call finds its user by
 * access_token, else uid, else uname, else the last user who logged in.
 */
package stubserver;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class SdkApi {

    static class User {
        String uid, uname, vname, pwd = "", regType = "1", mobile = "", email = "", realName = "", idNo = "";
        String sex = "0", birthday = "未设置", country = "未设置", province = "未设置", city = "未设置";
        boolean active;
    }

    static final Map<String, User> users = new ConcurrentHashMap<>();   // by uid
    static final Map<String, User> tokens = new ConcurrentHashMap<>();  // access_token and f_token
    static final Map<String, String> codes = new ConcurrentHashMap<>(); // contact -> code sent
    static final Map<String, Boolean> verified = new ConcurrentHashMap<>(); // contacts whose code checked
    static final Map<String, Long> roleTimes = new ConcurrentHashMap<>();
    static final Map<String, String> helpIds = new ConcurrentHashMap<>();
    static final Random random = new Random();
    static volatile User last;
    static int seq = 100000;

    static synchronized void reset() {
        users.clear();
        tokens.clear();
        codes.clear();
        verified.clear();
        roleTimes.clear();
        helpIds.clear();
        StubServer.orders.clear();
        last = null;
    }

    static String arg(Map<String, String> p, String... names) {
        for (String n : names) {
            String v = p.get(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    static String ok(Object data) {
        return Json.envelope(200, "ok", data);
    }

    static String ok(String msg, Object data) {
        return Json.envelope(200, msg, data);
    }

    static String err(int code, String msg) {
        return Json.envelope(code, msg, "");
    }

    static String err(String msg) {
        return err(-1, msg);
    }

    /** Answers an SDK path, or null when no endpoint has it. */
    static String answer(String rawPath, Map<String, String> p) {
        String path = rawPath.toLowerCase();
        if (path.contains("notice")) return notice();
        if (path.contains("help") || path.endsWith("/sdkrunlog/cl")) return help(p);
        if (path.contains("translat")) return translate(p);
        switch (path) {
            case "/sdk/v1/init/_do": return init();
            case "/v2/user/login": return channelLogin(p);
            case "/sdk/v1/login/_do": return login(p);
            case "/sdk/v1/reg/visitorreg/_do": return visitor(p);
            case "/sdk/v1/third/login/_do": return thirdLogin(p);
            case "/sdk/v1/active/check": return activeCheck(p);
            case "/sdk/v1/active/_do": return activate(p);
            case "/sdk/v1/third/checkempty/_do": return checkEmpty(p);
            case "/sdk/v1/pwd/check/_do": return checkPwd(p);
            case "/sdk/v1/pwd/change/_do": return changePwd(p);
            case "/sdk/v1/mobile/_do":
            case "/sdk/v1/vcode/email/_do": return sendCode(p, path.contains("email"));
            case "/sdk/v1/vcode/check/_do": return checkCode(p);
            case "/sdk/v1/reg/mobilereg/_do": return mobileReg(p);
            case "/sdk/v1/reg/getaccount/_do": return ok(Json.map("uname", newName("sj")));
            case "/sdk/v1/reg/accountreg/_do": return accountReg(p);
            case "/sdk/v1/per/visitor2per/_do":
            case "/sdk/v1/per/mobile2per/_do": return visitorToPermanent(p);
            case "/sdk/v1/find/_do": // a lookup, or a reset when a new password comes along
                return arg(p, "new_pwd", "newpwd", "new_password", "newPwd", "password", "pwd").isEmpty() ? find(p) : changePwd(p);
            case "/sdk/v1/bindinfo/_do":
            case "/sdk/v2/bind/querybind/_do": return bindInfo(p);
            case "/sdk/v1/uinfo/getextrainfo":
            case "/sdk/v1/uinfo/_do": return profile(p);
            case "/sdk/v1/userinfo/sex/_do":
            case "/sdk/v1/userinfo/bir/_do":
            case "/sdk/v1/userinfo/area/_do": return setProfile(p);
            case "/sdk/v1/bind/mobile/_do":
            case "/sdk/v1/bind/mobile/change":
            case "/sdk/v1/bind/email/_do":
            case "/sdk/v1/bind/email/change": return bind(p, path.contains("email"), path.endsWith("change"));
            case "/sdk/v1/bind/verify/_do":
            case "/sdk/v1/identify/devicecheck/_do": return realNameCheck(p);
            case "/sdk/v1/bind/id/_do": return realNameSubmit(p);
            case "/sdk/v1/idconfirm/_do": return realNameInfo(p);
            case "/v2/channel/createorder":
            case "/v2/sjapp/createorder": return payOrder(p);
            case "/role/getcreatetime": return roleCreateTime(p);
            case "/time/getservicetime": return ok(Json.map("time", System.currentTimeMillis() / 1000));
            case "/api/v1/token": return wsToken(p);
            default:
        }
        // Reports and other fire-and-forget calls: collect host, error reports, channel id, tips.
        if (path.endsWith("/cl") || path.contains("/sdkrunlog/") || path.startsWith("/sdk/common/error/")
                || path.startsWith("/id/") || path.contains("/identify/report/") || path.contains("/floattip/")
                || path.contains("/push/getmsg") || path.contains("/roleactioncl")) {
            return ok("");
        }
        return null;
    }

    // ---- init and notice ----

    static final String V1 = "https://sy.gamesdk.example/sdk/v1", V2 = "https://sy.gamesdk.example/sdk/v2",
            COLLECT = "https://collect.gamesdk.example/v2", HTML = "https://sy.gamesdk.example/sdk/v5/html/";

    static String init() {
        Map<String, Object> data = new LinkedHashMap<>();
        String update = StubServer.set("update");
        if (!update.isEmpty()) {
            data.put("update", Json.map("state", update.equals("force") ? "1" : "0",
                    "desc", "新版本可用", "update_url", "https://cdn.example/android/app-release.apk"));
        }
        if (!StubServer.set("init_dialog").isEmpty()) {
            data.put("dialog", Json.map("init", Json.map("state", StubServer.set("dialog_state").equals("1") ? "1" : "0",
                    "url", StubServer.set("init_dialog"))));
        }
        data.put("device", device());
        String exit = StubServer.set("exit_dialog"), img = "https://img.cdn.example/u_upload/dialog/";
        if (exit.equals("1")) {
            Map<String, Object> oc = Json.map("display_type", "1", "img", img + "banner.png", "url", "https://dl.download.example/client/dl/banner");
            for (String t : new String[]{"1", "2", "3"}) {
                oc.put("tag_" + t, Json.map("display_name", "功能" + t, "target_url", "https://m.portal.example/tag" + t, "icon_url", img + "tag" + t + ".png"));
            }
            data.put("oper_config", oc);
        } else if (exit.equals("2")) {
            Map<String, Object> oc = Json.map("display_type", "2");
            for (String t : new String[]{"1", "2", "3"}) {
                oc.put("app_game_" + t, Json.map("app_id", t, "app_name", "游戏" + t, "category_name", "角色扮演",
                        "app_icon", img + "game" + t + ".png", "dow_url", "https://dl.download.example/client/dl/game" + t));
            }
            data.put("oper_config", oc);
        }
        data.put("rsdk_user_support_auto_login", StubServer.set("auto_login").isEmpty() ? "0" : StubServer.set("auto_login"));
        data.put("sdk_float_switch", StubServer.set("float_switch").isEmpty() ? "1" : StubServer.set("float_switch"));
        for (String key : new String[]{"switch_mode", "login_mode", "account_type"}) {
            if (!StubServer.set(key).isEmpty()) data.put(key, StubServer.set(key));
        }
        data.put("web_page", Json.map("ucenter", HTML + "ucenter/ucenter.html", "gf_display", HTML + "gift/gift.html",
                "user_agreement", HTML + "agreement/user_agreement.html", "private_protocal", HTML + "agreement/private.html",
                "find_pwd", HTML + "user/find_pwd.html", "kf", "https://www.gamesdk.example/sdk/html/service/s_service.html",
                "kf_display", HTML + "serve/serve.html", "old_kf", "https://www.gamesdk.example/sdk/html/sersdk/k_service.html",
                "visitor_permanent", HTML + "user/visitor.html", "help", HTML + "serve/help.html",
                "lt_display", "https://bbs.gamesdk.example/forum.php?mod=forumdisplay&fid=46&mobile=2",
                "strategy", HTML + "strategy/strategy.html", "msg_display", HTML + "news/news.html",
                "game_center", HTML + "game/center.html", "user_confirm", HTML + "user/confirm.html",
                "h5sdk", "https://h5.gamesdk.example/sdk/sdk_enter.html", "pay", "https://pay.gamesdk.example/sdk_web/html/pay/pay.html",
                "vip", HTML + "vip/vip.html"));
        data.put("api", Json.map(
                "log", Json.map("device", COLLECT + "/Device/cl", "role", COLLECT + "/Game/roleActionCl",
                        "login", COLLECT + "/Login/cl", "run_log", COLLECT + "/SdkRunLog/cl",
                        "run_ex", COLLECT + "/SdkRunLog/exceptions", "node_log", COLLECT + "/Dot/cl"),
                "pay", Json.map("paycenter", "https://paycenter.gamesdk.example/v3/html/payHomePage.html",
                        "create_order", "https://apppay.gamesdk.example/v2/SjApp/createOrder",
                        "cch_create_order", "https://apppay.gamesdk.example/v2/Channel/createOrder"),
                "user", userApi()));
        return ok(data);
    }

    static Map<String, Object> userApi() {
        Map<String, Object> m = new LinkedHashMap<>();
        String[] v1 = {"login", "/Login/_do", "third_login", "/third/Login/_do", "third_bind", "/third/Bind/_do",
                "third_unbind", "/third/UnBind/_do", "check_empty_pwd", "/third/CheckEmpty/_do",
                "third_bind_info", "/third/BindInfo/_do", "confirm_info", "/IdConfirm/_do", "avatar_list", "/AvatarList/_do",
                "score_log", "/ScoreLog/_do", "vip_info", "/VipInfo/_do", "get_user_info_by_uid", "/UInfo/_do",
                "get_extra_info", "/UInfo/getExtraInfo", "get_bind_info", "/BindInfo/_do", "find_pwd", "/Find/_do",
                "up_nickname", "/NickName/_do", "up_avatar", "/Avatar/_do", "do_active", "/Active/_do",
                "check_active", "/Active/check", "is_sign", "/SignIn/isSign", "sign_in", "/SignIn/_do",
                "up_sex", "/userinfo/Sex/_do", "up_bir", "/userinfo/Bir/_do", "up_area", "/userinfo/Area/_do",
                "bind_id", "/bind/Id/_do", "bind_mobile", "/bind/Mobile/_do", "bind_email", "/bind/Email/_do",
                "change_mobile", "/bind/Mobile/change", "change_email", "/bind/Email/change",
                "vis_to_acc", "/per/Visitor2Per/_do", "vis_to_mob", "/per/Mobile2Per/_do", "ch_pwd", "/pwd/Check/_do",
                "up_pwd", "/pwd/Change/_do", "mobile_reg", "/reg/MobileReg/_do", "account_reg", "/reg/AccountReg/_do",
                "get_user", "/reg/VisitorReg/_do", "get_uname", "/reg/GetAccount/_do", "mobile_vcode", "/Mobile/_do",
                "ch_vcode", "/vcode/Check/_do", "email_vcode", "/vcode/Email/_do",
                "identify_report", "/identify/Report/_do", "id_device_check", "/identify/DeviceCheck/_do",
                "id_verify", "/bind/verify/_do"};
        for (int i = 0; i < v1.length; i += 2) m.put(v1[i], V1 + v1[i + 1]);
        m.put("query_bind", V2 + "/bind/QueryBind/_do");
        m.put("cch_login", "https://channel.gamesdk.example/v2/User/login");
        m.put("ws_connect", "wss://sdk-ws.gamesdk.example:7575");
        m.put("ws_token", "https://api-sdk-ws.gamesdk.example/api/v1/token");
        m.put("user_sms", "https://my.gamesdk.example/sdk/v2/FloatTip/tip/");
        m.put("role_cre_time", "https://inform.gamesdk.example/Role/getCreatetime");
        m.put("service_time", "https://inform.gamesdk.example/Time/getServiceTime");
        m.put("push_msg", "https://inform.gamesdk.example/v2/Push/getMsg");
        return m;
    }

    /** The encrypted device marker: "JkRxRKO1" switches the app to the own-platform flow. */
    static String device() {
        return StubServer.encrypt(Json.str(Json.map("id", StubServer.on("own_platform") ? "JkRxRKO1" : "0")));
    }

    static String notice() {
        int state = StubServer.on("notice") ? 1 : 0;
        return Json.str(Json.map("code", 200, "msg", "ok", "state", state, "data", Json.map("state", state,
                "title", "公告", "content", "服务器维护公告", "url", HTML + "notice/notice.html")));
    }

    // ---- users and login ----

    static synchronized User newUser(String regType, String uname, String pwd) {
        User u = new User();
        u.uid = String.valueOf(++seq);
        u.uname = uname;
        u.vname = uname;
        u.pwd = pwd;
        u.regType = regType;
        users.put(u.uid, u);
        return u;
    }

    static synchronized String newName(String prefix) {
        while (true) {
            String n = prefix + (100000 + random.nextInt(900000));
            if (find(n) == null) return n;
        }
    }

    static String newPwd() {
        return Integer.toString(100000 + random.nextInt(900000), 36);
    }

    /** The user whose account name, display name, phone or e-mail is name. */
    static User find(String name) {
        if (name.isEmpty()) return null;
        for (User u : users.values()) {
            if (name.equals(u.uname) || name.equals(u.vname) || name.equals(u.mobile) || name.equals(u.email)) return u;
        }
        return null;
    }

    static User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    static User session(Map<String, String> p) {
        User u = byToken(arg(p, "access_token", "token"));
        if (u == null) u = users.get(arg(p, "uid", "userId", "user_id"));
        if (u == null) u = find(arg(p, "uname"));
        return u != null ? u : last;
    }

    static String token(User u) {
        String t = StubServer.md5(u.uid + System.nanoTime() + random.nextInt());
        tokens.put(t, u);
        return t;
    }

    static Map<String, Object> bindInfoOf(User u) {
        return Json.map("mobile", u.mobile.isEmpty() ? null : u.mobile, "email", u.email.isEmpty() ? null : u.email,
                "id", u.idNo.isEmpty() ? null : u.idNo.substring(0, 4) + "**********" + u.idNo.substring(14),
                "real_name", u.realName.isEmpty() ? null : u.realName);
    }

    /** The data of every own-platform login reply. */
    static String loginReply(User u, boolean isReg, boolean sendPwd) {
        last = u;
        String realname = StubServer.set("realname");
        boolean check = !realname.isEmpty() && !realname.equals("0") && u.idNo.isEmpty();
        Map<String, Object> info = Json.map("uid", u.uid, "uname", u.uname, "vname", u.vname, "reg_type", u.regType,
                "mpwd", sendPwd ? u.pwd : null, "bind_info", Json.str(bindInfoOf(u)), "is_reg", String.valueOf(isReg),
                "id_card", Json.map("id_confirm", check ? "0" : "1", "verify_type", StubServer.set("verify_type").isEmpty() ? "1" : StubServer.set("verify_type"), "login_game_time_limit", "0",
                        "state", check ? realname : "0", "force", StubServer.on("realname_force") ? "1" : "0"));
        Map<String, Object> dialog = new LinkedHashMap<>();
        if (!StubServer.set("login_dialog").isEmpty()) {
            dialog.put("logined", Json.map("url", StubServer.set("login_dialog"), "state", StubServer.on("dialog_state") ? "1" : "0"));
        }
        if (StubServer.on("mobile_bind") && u.mobile.isEmpty()) dialog.put("mobile_bind", Json.map("state", 1));
        return ok(isReg ? "注册成功" : "登录成功", Json.map("access_token", token(u), "u_info", StubServer.encrypt(Json.str(info)),
                "float_icon", StubServer.set("float_icon").isEmpty() ? null : StubServer.set("float_icon"),
                "app_active", appActive(u), "dialog", dialog.isEmpty() ? null : dialog));
    }

    /** With app_active=1 an inactive user gets "1": the app then checks and asks for a code. */
    static String appActive(User u) {
        return StubServer.on("app_active") && !u.active ? "1" : null;
    }

    static String channelLogin(Map<String, String> p) {
        String cuid = arg(p, "uid", "user_id", "userId", "channel_uid"), ctoken = arg(p, "token", "user_token", "channel_token");
        if (cuid.isEmpty() || ctoken.isEmpty()) return err("渠道登录参数错误");
        User u = find("cch_" + cuid);
        if (u == null) {
            u = newUser("2", "cch_" + cuid, "");
            u.vname = cuid;
        }
        last = u;
        Map<String, Object> dialog = StubServer.set("login_dialog").isEmpty() ? null : Json.map("logined",
                Json.map("url", StubServer.set("login_dialog"), "state", StubServer.on("dialog_state") ? "1" : "0"));
        return ok("登录成功", Json.map("access_token", token(u),
                "uinfo", StubServer.encrypt(Json.str(Json.map("uid", u.uid, "uname", u.uname, "vname", u.vname))),
                "cch_data", Json.str(Json.map("channel_uid", cuid, "uid", u.uid)), "device", device(),
                "dialog", dialog, "app_active", appActive(u)));
    }

    static String login(Map<String, String> p) {
        String name = arg(p, "vname", "uname", "account", "user_name", "username", "mobile", "phone");
        String pwd = arg(p, "pwd", "password");
        User u = find(name);
        if (u == null) return err("账号不存在");
        if (pwd.isEmpty() || !pwd.equals(u.pwd)) return err("账号或密码错误");
        return loginReply(u, false, false);
    }

    static String visitor(Map<String, String> p) {
        User u = find(arg(p, "vname", "uname"));
        if (u != null && "3".equals(u.regType) && u.pwd.equals(arg(p, "pwd", "password"))) {
            return loginReply(u, false, true);
        }
        u = newUser("3", newName("yk"), newPwd());
        return loginReply(u, true, true);
    }

    static String thirdLogin(Map<String, String> p) {
        String unionid = arg(p, "unionid", "account", "openid", "uid");
        String type = arg(p, "source", "type", "login_type", "sourceInfo");
        if (unionid.isEmpty()) return err("第三方登录参数错误");
        String key = (type.equals("4") ? "wx_" : "qq_") + unionid;
        User u = find(key);
        boolean isReg = u == null;
        if (isReg) {
            u = newUser(type.equals("4") ? "4" : "7", key, newPwd());
            String nick = arg(p, "name", "nickname");
            u.vname = nick.isEmpty() ? key : nick;
        }
        return loginReply(u, isReg, true);
    }

    static String activeCheck(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        return u.active ? ok(Json.map("is_active", "1")) : err("账号未激活");
    }

    static String activate(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        if (!arg(p, "active_code", "code", "activation_code").matches("[A-Za-z0-9]{4,32}")) return err("激活码错误");
        u.active = true;
        return ok("激活成功", Json.map("is_active", "1"));
    }

    static String checkEmpty(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        String t = token(u);
        return ok(Json.map("is_empty", u.pwd.isEmpty(), "pwd", t));
    }

    static String checkPwd(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        String pwd = arg(p, "pwd", "password", "old_pwd", "token");
        if (pwd.isEmpty() || !(pwd.equals(u.pwd) || tokens.get(pwd) == u)) return err("密码错误");
        return ok(Json.map("f_token", token(u)));
    }

    static boolean validPwd(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 20;
    }

    static String changePwd(Map<String, String> p) {
        String contact = arg(p, "mobile", "phone", "email", "contact", "value");
        User u = contact.isEmpty() ? null : find(contact);
        if (u == null) u = find(arg(p, "account", "uname", "vname"));
        if (u == null) u = session(p);
        if (u == null) return err("账号不存在");
        String newPwd = arg(p, "new_pwd", "newpwd", "new_password", "newPwd", "password", "pwd");
        if (!validPwd(newPwd)) return err("密码长度为6-20位");
        String old = arg(p, "old_pwd", "oldpwd", "old_password");
        String code = arg(p, "code", "vcode", "auth_code", "verify_code");
        boolean allowed = (!old.isEmpty() && old.equals(u.pwd)) || tokens.get(arg(p, "f_token", "token")) == u
                || (!code.isEmpty() && (code.equals(codes.get(u.mobile)) || code.equals(codes.get(u.email))))
                || verified.containsKey(u.mobile) || verified.containsKey(u.email);
        if (!allowed) return err("身份验证失败");
        u.pwd = newPwd;
        verified.remove(u.mobile);
        verified.remove(u.email);
        return ok("密码修改成功", Json.map("uname", u.uname));
    }

    // ---- codes and registration ----

    static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    static String sendCode(Map<String, String> p, boolean email) {
        String to = email ? arg(p, "email", "contact", "value") : arg(p, "mobile", "phone", "contact", "value");
        if (to.isEmpty()) {
            User u = find(arg(p, "account", "uname"));
            if (u == null) u = session(p);
            to = u == null ? "" : email ? u.email : u.mobile;
        }
        if (email ? !isEmail(to) : !isMobile(to)) return err(email ? "邮箱格式错误" : "手机号格式错误");
        String type = arg(p, "type", "code_type");
        if (type.startsWith("reg") && find(to) != null) return err(email ? "该邮箱已注册" : "该手机号已注册");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(to, code);
        StubServer.log.add("CODE " + to + " " + code);
        return ok("验证码已发送", Json.map("to", to));
    }

    static String checkCode(Map<String, String> p) {
        String to = arg(p, "mobile", "phone", "email", "contact", "value", "account");
        if (!isMobile(to) && !isEmail(to)) {
            User u = find(to);
            if (u == null) u = session(p);
            if (u != null) to = codes.containsKey(u.mobile) ? u.mobile : u.email;
        }
        String code = arg(p, "code", "vcode", "auth_code", "verify_code");
        if (code.isEmpty() || !code.equals(codes.get(to))) return err("验证码错误");
        codes.remove(to);
        verified.put(to, true);
        User u = find(to);
        return ok(Json.map("type", isEmail(to) ? "email" : "mobile", "contact", to,
                "token", u == null ? "" : token(u), "f_token", u == null ? "" : token(u)));
    }

    static boolean codeOk(String to, Map<String, String> p) {
        String code = arg(p, "code", "vcode", "auth_code", "verify_code");
        if (!code.isEmpty() && code.equals(codes.get(to))) {
            codes.remove(to);
            return true;
        }
        return verified.remove(to) != null;
    }

    static String mobileReg(Map<String, String> p) {
        String mobile = arg(p, "mobile", "phone");
        if (!isMobile(mobile)) return err("手机号格式错误");
        if (find(mobile) != null) return err("该手机号已注册");
        String pwd = arg(p, "pwd", "password");
        if (!pwd.isEmpty() && !validPwd(pwd)) return err("密码长度为6-20位");
        if (!codeOk(mobile, p)) return err("验证码错误");
        User u = newUser("1", newName("sj"), pwd.isEmpty() ? newPwd() : pwd);
        u.mobile = mobile;
        return loginReply(u, true, true);
    }

    static String accountReg(Map<String, String> p) {
        String name = arg(p, "uname", "account", "vname", "user_name", "username");
        String pwd = arg(p, "pwd", "password");
        if (!name.matches("[A-Za-z0-9_]{6,20}")) return err("账号为6-20位字母、数字或下划线");
        if (!validPwd(pwd)) return err("密码长度为6-20位");
        if (find(name) != null) return err("账号已存在");
        return loginReply(newUser("1", name, pwd), true, false);
    }

    static String visitorToPermanent(Map<String, String> p) {
        User u = session(p);
        if (u == null || !"3".equals(u.regType)) return err("不是试玩账号");
        String mobile = arg(p, "mobile", "phone");
        String pwd = arg(p, "pwd", "password", "new_pwd");
        if (!validPwd(pwd)) return err("密码长度为6-20位");
        if (!mobile.isEmpty()) {
            if (!isMobile(mobile) || find(mobile) != null) return err("该手机号不可用");
            if (!codeOk(mobile, p)) return err("验证码错误");
            u.mobile = mobile;
        } else {
            String name = arg(p, "uname", "account", "vname");
            if (!name.matches("[A-Za-z0-9_]{6,20}")) return err("账号为6-20位字母、数字或下划线");
            if (find(name) != null && find(name) != u) return err("账号已存在");
            u.uname = name;
            u.vname = name;
        }
        u.pwd = pwd;
        u.regType = "1";
        return loginReply(u, false, false);
    }

    static String find(Map<String, String> p) {
        User u = find(arg(p, "account", "uname", "vname", "mobile", "email"));
        if (u == null) return err("账号不存在");
        Map<String, Object> m = bindInfoOf(u);
        m.put("uname", u.uname);
        return ok(m);
    }

    // ---- bindings and profile ----

    static String bindInfo(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        return ok(bindInfoOf(u));
    }

    static String profile(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        return ok(Json.map("uid", u.uid, "uname", u.uname, "vname", u.vname, "sex", u.sex, "birthday", u.birthday,
                "country", u.country, "province", u.province, "city", u.city));
    }

    static String setProfile(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        u.sex = p.getOrDefault("sex", u.sex);
        u.birthday = p.getOrDefault("birthday", u.birthday);
        u.country = p.getOrDefault("country", u.country);
        u.province = p.getOrDefault("province", u.province);
        u.city = p.getOrDefault("city", u.city);
        return ok("修改成功", "");
    }

    /** A rebind needs the token that checking the current contact's code gave. */
    static String bind(Map<String, String> p, boolean email, boolean change) {
        User u = session(p);
        if (u == null) return err("未登录");
        if (change && tokens.get(arg(p, "token", "f_token")) != u) return err("身份验证失败");
        String to = email ? arg(p, "email", "bind_val", "contact", "value") : arg(p, "mobile", "phone", "bind_val", "contact", "value");
        if (email ? !isEmail(to) : !isMobile(to)) return err(email ? "邮箱格式错误" : "手机号格式错误");
        User other = find(to);
        if (other != null && other != u) return err(email ? "该邮箱已被绑定" : "该手机号已被绑定");
        if (!codeOk(to, p)) return err("验证码错误");
        if (email) u.email = to;
        else u.mobile = to;
        return ok("绑定成功", bindInfoOf(u));
    }

    // ---- real name ----

    /** Age from an ID number's birth date, or -1 when the number or the name is malformed. */
    static String checkIdentity(String name, String id) {
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}|[A-Za-z][A-Za-z .]{1,29}")) return "真实姓名格式错误";
        if (!id.matches("\\d{17}[\\dXx]")) return "身份证格式错误";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return "身份证格式错误";
        try {
            LocalDate.of(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)),
                    Integer.parseInt(id.substring(12, 14)));
        } catch (Exception e) {
            return "身份证格式错误";
        }
        return null;
    }

    static int age(String id) {
        LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)),
                Integer.parseInt(id.substring(12, 14)));
        return Period.between(birth, LocalDate.now()).getYears();
    }

    static String realName(Map<String, String> p) {
        return arg(p, "name", "real_name", "realname", "true_name", "realName");
    }

    static String idNumber(Map<String, String> p) {
        return arg(p, "id_card", "idcard", "idCard", "id_no", "id_code", "idCode", "card_no", "id_number");
    }

    static String realNameCheck(Map<String, String> p) {
        String error = checkIdentity(realName(p), idNumber(p));
        if (error != null) return err(error);
        String mobile = arg(p, "mobile", "phone");
        if (!mobile.isEmpty() && !isMobile(mobile)) return err("手机号格式错误");
        return ok("验证通过", Json.map("age", age(idNumber(p))));
    }

    static String realNameSubmit(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        String name = realName(p), id = idNumber(p);
        String error = checkIdentity(name, id);
        if (error != null) return err(error);
        String mobile = arg(p, "mobile", "phone");
        if (!arg(p, "code", "vcode", "auth_code").isEmpty() && !codeOk(mobile, p)) return err("验证码错误");
        u.realName = name;
        u.idNo = id.toUpperCase();
        int age = age(id);
        // Minors are denied play unless a test allows it with minor_play=1.
        boolean denied = age < 18 && !StubServer.on("minor_play");
        return ok("认证成功", Json.map("login_denied", denied ? "1" : "0", "age", age));
    }

    static String realNameInfo(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        if (u.idNo.isEmpty()) return ok(Json.map("id_confirm", "0", "age", 0));
        return ok(Json.map("id_confirm", "1", "age", age(u.idNo), "real_name", u.realName));
    }

    // ---- pay, roles, help, ws token, translation ----

    static String payOrder(Map<String, String> p) {
        User u = session(p);
        if (u == null) return err("未登录");
        String realname = StubServer.set("realname");
        if (!realname.isEmpty() && !realname.equals("0") && u.idNo.isEmpty()) return err(-5014, "请先完成实名认证");
        String money = arg(p, "money", "amount");
        if (!money.matches("[1-9]\\d*")) return err("金额错误");
        String orderNo = arg(p, "order_no", "cp_order_no");
        if (orderNo.isEmpty()) return err("缺少订单号");
        String rOrder = "R" + System.currentTimeMillis() + StubServer.orders.size();
        String name = arg(p, "order_name", "goods_name");
        String payUrl = "https://pay.gamesdk.example/sdk_web/html/pay/pay.html?r_order_no=" + rOrder;
        StubServer.orders.put(rOrder, Json.str(Json.map("uid", u.uid, "order_no", orderNo, "money", money)));
        return ok(Json.map("r_order_no", rOrder,
                "device", StubServer.encrypt(Json.str(Json.map("id", StubServer.on("web_pay") ? "ff9aCXiM" : "0", "pay_url", payUrl))),
                "trade_data", "r_order_no=" + rOrder + "&money=" + money + "&uid=" + u.uid,
                "cch_data", !StubServer.set("cch_data").isEmpty() ? StubServer.set("cch_data")
                        : Json.str(Json.map("goodsID", "goods_" + money, "count", 1, "goodsName", name,
                        "goodsDesc", name, "callbackUrl", "https://apppay.gamesdk.example/v2/Channel/notify"))));
    }

    static String roleCreateTime(Map<String, String> p) {
        String server = arg(p, "server_id", "serverId", "sid"), role = arg(p, "role_name", "roleName", "role_id", "roleId");
        if (server.isEmpty() || role.isEmpty()) return err("缺少角色参数");
        long t = roleTimes.computeIfAbsent(server + "|" + role, k -> System.currentTimeMillis() / 1000);
        return ok(Json.map("create_time", t));
    }

    static String help(Map<String, String> p) {
        String topic = arg(p, "event", "event_name", "error", "error_msg", "type");
        return ok(Json.map("id", helpIds.computeIfAbsent(topic, k -> String.valueOf(helpIds.size() + 1))));
    }

    static String wsToken(Map<String, String> p) {
        User u = byToken(arg(p, "access_token", "token"));
        if (u == null) return err("access_token无效");
        return ok(Json.map("token", token(u), "uid", u.uid, "url", "wss://sdk-ws.gamesdk.example:7575"));
    }

    static String translate(Map<String, String> p) {
        String text = arg(p, "text", "q", "content");
        String tl = arg(p, "tl", "target", "to");
        String detected = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh-CN" : "en";
        if (text.isEmpty()) return err("缺少文本");
        if (!tl.isEmpty() && !tl.matches("zh-CN|zh-TW|en|ja|ko|fr|de|es|ru|vi|th")) return ok(Json.map("supported", false));
        return ok(Json.map("text", tl.isEmpty() || tl.equals(detected) ? text : "[" + tl + "] " + text,
                "source", arg(p, "hl", "sl", "source").isEmpty() ? detected : arg(p, "hl", "sl", "source"),
                "detected", detected, "supported", true));
    }
}
