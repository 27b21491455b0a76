/*
 * Connects the platform layer (PlatformCore) to the QuickSDK channel SDK. mInit registers the
 * QuickSDK notifiers before starting init, so init, login, switch, pay, logout and exit results
 * come back through those listeners and are forwarded to getPlatformCallBack(). Login and switch
 * results are first exchanged with the game server through loginToServer in mLogin. The flags
 * isUserSwitch and isLogin are shared across these callbacks and decide how the next login result
 * is reported and whether a switch must log out first. Every SDK call uses the activity stored by
 * mInit, so mInit must run before any other entry point.
 */
package com.dalterio.msdk.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.msdk.platform.api.PlatformCore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入的时候 请按照quiksdk提供用户自定义代码进行
 */
public class NMQuickSDK extends PlatformCore {

    /**
     * Set in mInit by casting the context, so the context passed to mInit must be an Activity or
     * the cast throws ClassCastException.
     */
    private Activity activity;
    private Context mContext;

    /**
     * True while the pending login result should be reported as an account switch; set by
     * mUserSwitch and the switch notifier, cleared by mUserLogin and after a successful server
     * login.
     */
    private boolean isUserSwitch = false;
    /**
     * Prefix added to every log line written by this class.
     */
    private String CCH_name = "示例Quick--";
    /**
     * Filled from platform config inside SdkInit and passed to Sdk init, including the init that
     * runs again after a permission result.
     */
    private String extra1;
    private String extra2;
    /**
     * Becomes true only after loginToServer succeeds; mUserSwitch reads it to choose between
     * logging out first and going straight to login.
     */
    private boolean isLogin = false;

    @Override
    public void mInit(Context context) {
        super.mInit(context);
        mContext = context;
        activity = (Activity) context;

        sendLog(CCH_name + "初始化");

        // Notifiers are registered before SdkInit queues init, so the init result always finds its
        // listener in place.
        Sdk.getInstance().onCreate(activity);
        initCallback();
        SdkInit();

        // Start and resume are forwarded once here, right after init is queued; later transitions
        // arrive through mOnStart and mOnResume.
        Sdk.getInstance().onStart(activity);
        Sdk.getInstance().onResume(activity);
    }

    /**
     * 初始化第三方回调
     */
    private void initCallback() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                sendLog(CCH_name + "initCallback -->setInitNotifier -->onSuccess");
                getPlatformCallBack().onInitSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                // Init failure is only logged; the platform callback gets no failure event.
                sendLog(CCH_name + "initCallback -->setInitNotifier -->onFailed -->message :" + message);
            }
        });

        // 用户登录回调
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                String uid = userInfo.getUID();
                String token = userInfo.getToken();
                // Only uid is logged; uid and token go to mLogin, and the platform hears about the
                // login only after the game server accepts them.
                sendLog(CCH_name + "initCallback -->setLoginNotifier -->onSuccess -->uid:" + uid);
                HashMap<String, String> logindata = new HashMap();
                logindata.put("uid", uid);
                logindata.put("token", token);
                mLogin(logindata);
            }

            @Override
            public void onCancel() {
                sendLog(CCH_name + "initCallback -->setLoginNotifier -->onCancel");
                // A cancelled login is reported to the platform as a logout success.
                isLogin = false;
                getPlatformCallBack().onLogoutSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                sendLog(CCH_name + "initCallback -->setLoginNotifier -->onFailed -->message:" + message + ", trace" + trace);
                // 登录失败时重新调用一次登录
                sdkLogin();
                isLogin = false;
            }
        });

        // 切换账号回调
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                sendLog(CCH_name + "initCallback -->setSwitchAccountNotifier -->onSuccess");
                String uid = userInfo.getUID();
                String token = userInfo.getToken();
                HashMap<String, String> logindata = new HashMap();
                logindata.put("uid", uid);
                logindata.put("token", token);
                // Marks the result as a switch so mLogin passes true to
                // handleLoginAndSwitchCallbackBundle.
                isUserSwitch = true;
                mLogin(logindata);
            }

            @Override
            public void onCancel() {
                sendLog(CCH_name + "initCallback -->setSwitchAccountNotifier -->onCancel");
            }

            @Override
            public void onFailed(String message, String trace) {
                sendLog(CCH_name + "initCallback -->setSwitchAccountNotifier -->onFailed -->message:" + message + ",trace:" + trace);
                // A failed switch is reported to the platform as a logout failure.
                getPlatformCallBack().onLogoutFail(message);
            }
        });

        // 支付回调
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                sendLog(CCH_name + "initCallback -->setPayNotifier -->onSuccess -->sdkOrderId :" + sdkOrderID + ",cpOrderId :" + cpOrderID + ",extrasParams :" + extrasParams);
                // Success is reported with an empty Bundle; the order IDs and extras are only
                // logged, and a cancelled payment produces no platform callback.
                getPlatformCallBack().onPaySuccess(new Bundle());
            }

            @Override
            public void onCancel(String cpOrderID) {
                sendLog(CCH_name + "initCallback -->setPayNotifier -->onCancel -->cpOrderID :" + cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                sendLog(CCH_name + "initCallback -->setPayNotifier -->onFailed -->cpOrderId :" + cpOrderID + ",message :" + message + ",trace :" + trace);
                getPlatformCallBack().onPayFail(message);
            }
        });

        // 注销回调
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                sendLog(CCH_name + "initCallback -->setLogoutNotifier --> onSuccess");
                // The platform's logout success is posted on the main looper 350 ms later, while
                // isLogin is cleared at once, before that delayed callback runs. isUserSwitch is
                // left as it was, so after a logout started by mUserSwitch the next login result
                // is still reported as a switch unless mUserLogin resets it.
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPlatformCallBack().onLogoutSuccess();
                    }
                }, 350);
                isLogin = false;
            }

            @Override
            public void onFailed(String message, String trace) {
                sendLog(CCH_name + "initCallback -->setLogoutNotifier  --> onFailed:" + message);
            }
        });

        //退出游戏回调
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

            @Override
            public void onSuccess() {
                sendLog(CCH_name + " initCallback -->setExitNotifier --> onSuccess");
                // Exit success and failure map one to one onto the platform's exit callbacks.
                getPlatformCallBack().onExitGameSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                sendLog(CCH_name + " initCallback -->setExitNotifier --> onFailed--> message:" + message);
                getPlatformCallBack().onExitGameFail();
            }
        });

    }

    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);
        sendLog(CCH_name + "登录");
        // Cleared so the coming login result is reported as a plain login.
        this.isUserSwitch = false;
        sdkLogin();
    }

    @Override
    public void mUserSwitch(Context context) {
        super.mUserSwitch(context);
        sendLog(CCH_name + "换账号");
        this.isUserSwitch = true;
        // With an active session, the switch goes through logout first and the LogoutNotifier
        // takes over; with none, the login UI opens directly with isUserSwitch already true.
        if (isLogin) {
            mLogout();
        } else {
            sdkLogin();
        }
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> payInfos) {
        super.mUserPay(context, payInfos);
        sendLog(CCH_name + "支付");
        sdkPay(payInfos);
    }

    @Override
    public void mExitGame(Context context) {
        super.mExitGame(context);
        sendLog(CCH_name + "退出游戏");
        ExitGame();
    }

    @Override
    public void mRoleCreate(HashMap<String, String> extendMap) {
        super.mRoleCreate(extendMap);
        sendLog(CCH_name + "创建角色");
        // true marks role creation for setGameRoleInfo; entering the game and upgrading pass
        // false.
        SdkSubmitExtendData(extendMap, true);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> extendMap) {
        super.mRoleEnterGame(extendMap);
        sendLog(CCH_name + "进入游戏");
        SdkSubmitExtendData(extendMap, false);
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> extendMap) {
        super.mRoleUpgrade(extendMap);
        sendLog(CCH_name + "角色升级");
        SdkSubmitExtendData(extendMap, false);
    }

    @Override
    public void mOnStart() {
        super.mOnStart();
        sendLog(CCH_name + "mOnStart");
        // Each lifecycle hook forwards to Sdk using the activity stored by mInit.
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void mOnRestart() {
        super.mOnRestart();
        sendLog(CCH_name + "mOnRestart");
        Sdk.getInstance().onRestart(activity);
    }

    @Override
    public void mOnResume() {
        super.mOnResume();
        sendLog(CCH_name + "onResume");
        Sdk.getInstance().onResume(activity);
    }


    @Override
    public void mOnPause() {
        super.mOnPause();
        sendLog(CCH_name + "onPause");
        Sdk.getInstance().onPause(activity);
    }

    @Override
    public void mOnDestroy() {
        super.mOnDestroy();
        sendLog(CCH_name + "mOnDestroy");
        Sdk.getInstance().onDestroy(activity);
    }

    @Override
    public void mOnStop() {
        super.mOnStop();
        sendLog(CCH_name + "mOnStop");
        Sdk.getInstance().onStop(activity);
    }

    @Override
    public void mOnNewIntent(Intent intent) {
        super.mOnNewIntent(intent);
        sendLog(CCH_name + "mOnNewIntent");
        // Only the intent is forwarded; this Sdk call takes no activity.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.mOnActivityResult(requestCode, resultCode, data);
        sendLog(CCH_name + "mOnActivityResult");
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sdk init runs in both branches, so initialization goes ahead whether or not the first
        // permission was granted; only grantResults[0] is inspected and requestCode is not
        // checked, so any permission result routed here runs init again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Sdk.getInstance().init(activity, extra1, extra2);
        } else {
            Sdk.getInstance().init(activity, extra1, extra2);
        }
        sendLog(CCH_name + "授权回调成功，进行初始化");
    }

    /**
     * 初始化SDK
     */
    private void SdkInit() {
        // Runs on the UI thread because it reads config and may show the system permission dialog.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                extra1 = getPlatformConfig().getExtra1();
                extra2 = getPlatformConfig().getExtra2();
                // A game land value of exactly 1 selects landscape; any other value sets portrait.
                boolean isLandScape = (1 == getPlatformConfig().getGameLand()) ? true : false;
                QuickSDK.getInstance().setIsLandScape(isLandScape);
                sendLog(CCH_name + "SdkInit -->ProductCode:" + extra1 + ",ProductKey:" + extra2);
                // KITKAT is API 19; at or below it no runtime permission request is made and init
                // runs at once.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    sendLog(CCH_name + " api 小于19，不做权限申请处理");
                    Sdk.getInstance().init(activity, extra1, extra2);
                } else {
                    try {
                        sendLog(CCH_name + " api 大于19，进行权限申请处理");
                        // If either permission is missing, both are requested with request code 1
                        // and init is deferred to onRequestPermissionsResult; only when both are
                        // granted does init run here.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            sendLog(CCH_name + "没有授权，进行授权申请");
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            sendLog(CCH_name + "有授权，直接进行初始化处理");
                            Sdk.getInstance().init(activity, extra1, extra2);
                        }
                    } catch (Exception e) {
                        // Any exception during the check falls back to requesting both
                        // permissions, which again defers init to the permission result.
                        sendLog(CCH_name + "授权时异常，重新申请授权");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }
        });
    }

    /**
     * 执行SDK登录
     */
    private void sdkLogin() {
        sendLog(CCH_name + "SdkLogin -->isUserSwitch:" + isUserSwitch);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The outcome arrives through the LoginNotifier registered in initCallback, not as
                // a return value.
                User.getInstance().login(activity);
            }
        });
    }

    /**
     * 执行SDK注销
     */
    @Override
    public void mLogout() {
        sendLog(CCH_name + "sdkLogout");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The result arrives through the LogoutNotifier, which clears isLogin.
                User.getInstance().logout(activity);
            }
        });
    }

    /**
     * 渠道登录 入口
     */
    private void mLogin(HashMap<String, String> logindata) {
        // Sends uid and token to the game server; only the token from the server's response Bundle
        // is handed on to the platform.
        loginToServer(logindata, new RSCLoginCallback() {
            @Override
            public void onSuccess(Bundle info) {
                sendLog(CCH_name + "登录成功");
                sendLog(CCH_name + " mLogin -->  mLoginSuccess --> onSuccess");
                Bundle bundle = new Bundle();
                bundle.putString("token", info.getString("token"));
                // isUserSwitch must be read before it is cleared on the next line, since it
                // decides whether this counts as a login or a switch.
                handleLoginAndSwitchCallbackBundle(isUserSwitch, bundle);
                isUserSwitch = false;
                isLogin = true;
            }

            @Override
            public void onFail(String msg) {
                sendLog(CCH_name + " mLogin -->  mLoginSuccess --> onFail" + msg);
                // On failure isUserSwitch is kept, so a retry is still reported as a switch.
                handleLoginAndSwitchCallbackFail(isUserSwitch, msg);
                isLogin = false;
            }
        });
    }

    /**
     * 执行SDK支付接口
     */
    private void sdkPay(HashMap<String, String> payInfos) {
        sendLog(CCH_name + " sdkPay -->paramHashMap :" + payInfos.toString());
        // Role info is built before the order, and building it overwrites the shared role fields
        // below.
        final GameRoleInfo gameRoleInfo = initRoleInfo(payInfos);
        final OrderInfo orderInfo = initOrderInfo(payInfos);
        // A null order means the channel data failed to parse and onPayFail was already sent, so
        // nothing more is done.
        if (orderInfo == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
            }
        });
    }

    /**
     * 支付实体对象
     */
    private OrderInfo initOrderInfo(HashMap<String, String> payInfos) {
        String goodsID = "";
        String goodsName = "";
        double amount;
        String cpOrderID;
        String goodsDesc = "";
        int count = 1;
        String extrasParams;
        String callbackUrl = "";
        {
            // Expects the keys order_no_m, money, order_ext, order_name and order_cch_data; money
            // must be a numeric string, because parseDouble throws for non-numeric or null input
            // and that exception is not caught here.
            cpOrderID = payInfos.get("order_no_m");
            amount = Double.parseDouble(payInfos.get("money"));
            extrasParams = payInfos.get("order_ext");

            String orderName = payInfos.get("order_name");
            String cchData = payInfos.get("order_cch_data");
            JSONObject orderJson;
            try {
                // order_cch_data must be a JSON object. goodsName and goodsDesc fall back to
                // order_name, callbackUrl falls back to empty, and count and goodsID are required:
                // a missing one throws JSONException, which reports onPayFail and returns null.
                // For example {"count":"2","goodsID":"g1"} with order_name "Gems" gives goodsName
                // and goodsDesc "Gems" and count 2.
                orderJson = new JSONObject(cchData);
                goodsName = orderJson.optString("goodsName", orderName);
                goodsDesc = orderJson.optString("goodsDesc", orderName);
                // count must be a decimal integer string; parseInt throws NumberFormatException
                // for anything else, outside the JSONException catch.
                count = Integer.parseInt(orderJson.getString("count"));
                goodsID = orderJson.getString("goodsID");
                callbackUrl = orderJson.optString("callbackUrl", "");
            } catch (JSONException e) {
                e.printStackTrace();
                sendLog("渠道支付参数解析失败");
                getPlatformCallBack().onPayFail("渠道支付参数解析失败");
                return null;
            }
        }
        sendLog("支付参数： \n" + "goodsID = " + goodsID + "\n" + "goodsName = " + goodsName + "\n" + "cpOrderID = " + cpOrderID + "\n" + "count = " + count + "\n"
                + "amount = " + amount + "\n" + "extrasParams = " + extrasParams);

        OrderInfo info = new OrderInfo();
        info.setGoodsID(goodsID);
        info.setGoodsName(goodsName);// 商品名称
        info.setCpOrderID(cpOrderID); // 游戏厂商订单号
        info.setAmount(amount);// 金额
        // The same money value goes into both amount and price, so with money "6" and count 2 both
        // fields hold 6.0.
        info.setPrice(amount); // 价格
        info.setCount(count); // 数量
        info.setGoodsDesc(goodsDesc);
        info.setExtrasParams(extrasParams);
        // callbackUrl is set only when non-empty, so the order keeps its default otherwise.
        if (!TextUtils.isEmpty(callbackUrl)) {
            info.setCallbackUrl(callbackUrl);
        }

        return info;
    }

    //----------------------

    String serverID = "";
    String serverName = "";
    String gameRoleName = "";
    String gameRoleID = "";
    String gameRoleBalance = "";
    String vipLevel = "";
    String gameRoleLevel = "";
    String partyName = "";
    String roleCreateTime = "";

    /**
     * 游戏角色信息实体对象
     */
    private GameRoleInfo initRoleInfo(HashMap<String, String> payInfos) {

        {
            // The pay map uses snake_case keys, unlike the camelCase keys read by initRole;
            // missing keys yield null.
            serverID = payInfos.get("server_id");
            serverName = payInfos.get("server_name");
            gameRoleName = payInfos.get("role_name");
            gameRoleID = payInfos.get("role_id");
            gameRoleLevel = payInfos.get("role_level");
        }
        GameRoleInfo info = new GameRoleInfo();
        info.setServerID(serverID);// 设置服务器ID
        info.setServerName(serverName);// 设置服务器名称
        info.setGameRoleName(gameRoleName); // 游戏角色名字
        info.setGameRoleID(gameRoleID);// 游戏角色ID
        info.setGameUserLevel(gameRoleLevel);// 游戏角色等级
        // vipLevel, gameRoleBalance, partyName and roleCreateTime are not read from payInfos, so
        // payment role info carries whatever the last role submission stored, or empty strings if
        // none was made.
        info.setVipLevel(vipLevel);// 设置VIP等级
        info.setGameBalance(gameRoleBalance);// 游戏中的金币数量/游戏中的钻石
        info.setPartyName(partyName);// 设置工会名称，如果没有传空字符串
        info.setRoleCreateTime(roleCreateTime); // 角色创建时间 单位秒

        sendLog(CCH_name + "serverID = " + serverID + "\n" + "serverName = " + serverName + "\n" + "gameRoleName = " + gameRoleName + "\n" + "gameRoleID = "
                + gameRoleID + "\n" + "gameRoleLevel = " + gameRoleLevel + "\n" + "roleCreateTime = " + roleCreateTime + "\n" + "vipLevel  = " + vipLevel + "\n"
                + "gameRoleBalance = " + gameRoleBalance + "\n" + "partyName = " + partyName);

        return info;

    }

    //退出游戏
    private void ExitGame() {
        sendLog(CCH_name + "ExitGame");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When QuickSDK reports that the channel shows its own exit dialog, exit runs
                // directly; otherwise a local confirm dialog is shown, and cancel just dismisses
                // it.
                if (QuickSDK.getInstance().isShowExitDialog()) {
                    Sdk.getInstance().exit(activity);
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle("退出")
                            .setMessage("是否退出游戏?")
                            .setPositiveButton(
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The exit result comes back through the ExitNotifier
                                            // set in initCallback.
                                            Sdk.getInstance().exit(activity);
                                        }
                                    })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        });
    }


    /**
     * 角色信息收集上传，请在生命周期内（创建角色，角色升级，选择角色开始游戏等）调用此方法提交信息
     *
     * @param extendMap HashMap<String, String>
     */
    private void SdkSubmitExtendData(HashMap<String, String> extendMap, boolean isCreate) {
        sendLog(CCH_name + " SdkSubmitExtendData -->paramHashMap :" + extendMap.toString());
        // Role info is built on the calling thread; only the SDK submission is posted to the UI
        // thread.
        final GameRoleInfo info = initRole(extendMap);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                User.getInstance().setGameRoleInfo(activity, info, isCreate);
            }
        });
    }

    /**
     * 角色信息实体对象
     */
    private GameRoleInfo initRole(HashMap<String, String> extendMap) {

        // These extra role fields are always sent as empty strings.
        String partyId = "";
        String gameRoleGender = "";
        String gameRolePower = "";
        String partyRoleId = "";
        String partyRoleName = "";
        String professionId = "";
        String profession = "";
        String friendlist = "";

        {
            // Expects the keys serverId, serverName, roleName, roleId, balance, vip, roleLevel and
            // partyName; a missing key yields null in both the shared field and the submission.
            serverID = extendMap.get("serverId");
            serverName = extendMap.get("serverName");
            gameRoleName = extendMap.get("roleName");
            gameRoleID = extendMap.get("roleId");
            gameRoleBalance = extendMap.get("balance");
            vipLevel = extendMap.get("vip");
            gameRoleLevel = extendMap.get("roleLevel");
            partyName = extendMap.get("partyName");
            // Uses the current time in whole seconds at every submission, including upgrades, so
            // 12345678 ms becomes "12345".
            roleCreateTime = "" + System.currentTimeMillis() / 1000;
        }
        sendLog(CCH_name + " initRole -->serverID: " + serverID + ",serverName :" + serverName + ",gameRoleName :" + gameRoleName
                + ",gameRoleID :" + gameRoleID + ",gameRoleBalance :" + gameRoleBalance + ",vipLevel :" + vipLevel + ",gameRoleLevel :"
                + gameRoleLevel + ",partyName :" + partyName + ",roleCreateTime :" + roleCreateTime);

        GameRoleInfo info = new GameRoleInfo();
        info.setServerID(serverID);// 设置服务器ID
        info.setServerName(serverName);// 设置服务器名称
        info.setGameRoleName(gameRoleName); // 游戏角色名字
        info.setGameRoleID(gameRoleID);// 游戏角色ID
        info.setGameBalance(gameRoleBalance);// 游戏中的金币数量/游戏中的钻石
        info.setVipLevel(vipLevel);// 设置VIP等级
        info.setGameUserLevel(gameRoleLevel);// 游戏角色等级
        info.setPartyName(partyName);// 设置工会名称，如果没有传空字符串
        info.setRoleCreateTime(roleCreateTime); // 角色创建时间 单位秒

        info.setPartyId(partyId);// 设置帮派Id
        info.setGameRoleGender(gameRoleGender);// 设置角色性别
        info.setGameRolePower(gameRolePower);// 设置角色战力，必须为整型
        info.setPartyRoleId(partyRoleId);// 设置角色在帮派中的id
        info.setPartyRoleName(partyRoleName);// 设置角色在帮派中的名称
        info.setProfessionId(professionId);// 设置角色职业Id
        info.setProfession(profession);// 设置角色职业名称
        info.setFriendlist(friendlist);// 设置好友关系列表

        return info;

    }


}
