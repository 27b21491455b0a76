/*
 * Routes the game-facing MsdkInterface calls to one of two back ends: the platform channel held in
 * the static mPlatform, or the self-operated SDK core in mSJoySdkCore. isToSelfFlow picks the back
 * end again on every call. doInit must run first, because it stores the context and wraps the
 * game's callback in mCallBack, which every flow reports through. Platform payments first ask the
 * server for an order, then pass the returned order fields to mPlatform. Entering the game
 * connects the online real-name service, whose results raise certification prompts gated by the
 * static flags verifyLock and isGameActive.
 */
package com.dalterio.msdk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.log.Logger2;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.framework.utils.MapUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CustomerServiceDialog;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.online.OnLineService;
import com.dalterio.module.report.certification.CertificationCodes;
import com.dalterio.module.report.certification.CertificationResult;
import com.dalterio.module.online.verify.VerifyManager;
import com.dalterio.module.pay.SelectMoneyDialog;
import com.dalterio.module.pay.WebPayHelper;
import com.dalterio.module.track.EventTracker;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.http.MsdkRequest;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;
import com.dalterio.sdk.SJoySdkCore;
import com.dalterio.sdk.model.PayInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformMsdkAdapter implements MsdkInterface {

    /**
     * Tag that printMsg passes to Logger2 with every trace message.
     */
    private static final String MY_LOG = "Platform";
    /**
     * Wrapper built by initPlatformCallBack in doInit; every login, pay, switch, logout, init and
     * exit result reaches the game through it, so doInit has to run before any method that reports
     * a result.
     */
    protected SJoyMsdkCallback mCallBack;
    /**
     * Only read by doExitGame: when it is non-null and getShowExit() is not 1, the built-in
     * confirmation dialog replaces the back end's exit flow.
     */
    protected MacBean mConfig;
    /**
     * Passed unchanged to the order request in payPlatform.
     */
    protected String payDataExtra;
    /**
     * Kept so that a new zero-money prompt can dismiss the previous one before showing its own.
     */
    private SelectMoneyDialog mSelectMoneyDialog;
    private CustomerServiceDialog mCustomerServiceDialog;
    /**
     * Holds the first non-null value given to setScreenCaptureDrawable; later calls cannot replace
     * it.
     */
    private ScreenCaptureDrawable mScreenCaptureDrawable;
    /**
     * The role map from the last create, enter or upgrade event; it is the caller's own map
     * instance, so later changes by either side are shared.
     */
    protected HashMap<String, String> mCurrentRoleInfo;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true by a CODE_PROMPT result and false by CODE_CONFIRMED or CODE_UNCONFIRMED; when a pay
     * order fails certification, it decides between this adapter's IdVerifyDialog and the
     * platform's page.
     */
    private boolean isLorverenCertificationDialog;


    /**
     * Static, so every adapter instance shares the one channel set through setPlatform; it must be
     * set before any platform-route call, the pay certification check, or a CODE_CONFIRMED result
     * dereferences it.
     */
    public static PlatformCore mPlatform;
    protected Context mContext;

    /**
     * Null until doInitS runs; each self-flow action initializes it lazily if needed.
     */
    private SJoySdkCore mSJoySdkCore;
    /**
     * Static flag that is true after a login success or a platform-route onResume, and false after
     * a platform-route onStop; certification prompts are dropped while it is false.
     */
    private static boolean isGameActive;

    public PlatformMsdkAdapter() {
    }

    /**
     * A null argument leaves the field null, so a later call can still set it.
     */
    public void setScreenCaptureDrawable(ScreenCaptureDrawable screenCaptureDrawable) {
        if (this.mScreenCaptureDrawable == null) {
            this.mScreenCaptureDrawable = screenCaptureDrawable;
        }
    }

    public ScreenCaptureDrawable getmScreenCaptureDrawable() {
        return mScreenCaptureDrawable;
    }

    public void setPlatform(PlatformCore platform) {
        mPlatform = platform;
    }

    @Override
    public void doInit(Context context, String appVersion, final SJoyMsdkCallback callBack) {
        this.mContext = context;
        initPlatformCallBack(callBack);
        if (isToSelfFlow()) {
            printMsg("doInit S do.");
            doInitS(context);
        } else {
            printMsg("doInit M do.");
            mPlatform.mInit(context);
        }
    }

    /**
     * Static guard for certification prompts: it is set just before a dialog or platform page is
     * shown and cleared in each of that prompt's result callbacks. While it is set, new prompts
     * are skipped.
     */
    private static boolean verifyLock;

    @Override
    public void userLogin(Context context) {
        printMsg("userLogin do.");
        if (isToSelfFlow()) {
            printMsg("userLogin S do.");
            userLoginS(context);
        } else {
            printMsg("userLogin M do");
            mPlatform.mUserLogin(context);
        }
    }

    @Override
    public void userSwitch(Context context) {
        printMsg("userSwitch do.");
        if (isToSelfFlow()) {
            userSwitchS(context);
            printMsg("userSwitch S do.");
        } else {
            mPlatform.mUserSwitch(context);
            printMsg("userSwitch M do");
        }
    }

    @Override
    public void userPay(final Context context, final HashMap<String, String> payInfos) {
        printMsg("userPay do. payInfos --> " + MapUtils.mapToString(payInfos));
        if (payInfos == null) {
            mCallBack.onPayFail("支付参数为空！");
            return;
        }
        //如果money 是0，弹出一个选择价格的状态
        if ("0".equals(payInfos.get("money"))) {
            // The previous picker is closed and released so that only one amount picker is on
            // screen.
            if (mSelectMoneyDialog != null) {
                if (mSelectMoneyDialog.isShowing()) {
                    mSelectMoneyDialog.dismiss();
                }
                mSelectMoneyDialog = null;
            }

            mSelectMoneyDialog = new SelectMoneyDialog(mContext, new SelectMoneyDialog.OnSelectListener() {
                @Override
                public void onSelected(String money) {
                    // The picked amount overwrites "0" in the caller's own map, so the recursive
                    // call passes the zero check and the caller sees the new amount.
                    payInfos.remove("money");
                    payInfos.put("money", money);
                    userPay(context, payInfos);
                }

                @Override
                public void onCancel() {
                    // Closing the picker is reported as the same "pay_cancel" string that the self
                    // route uses for a cancelled payment.
                    mCallBack.onPayFail("pay_cancel");
                }
            }).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
            mSelectMoneyDialog.show();
            return;
        }

        //判断是否是运营
        if (isToSelfFlow()) {
            printMsg("userPay S do.");
            userPayS(context, payInfos);
        } else {
            printMsg("userPay M do.");
            payPlatform(context, payInfos);
        }
    }

    /**
     * Asks the server for an order asynchronously; the HTTP callback decides between the failure
     * report and handlePayReqSuccess, which finishes the payment.
     */
    private void payPlatform(final Context context, final HashMap<String, String> payInfos) {
        printMsg("payPlatform do.");
        MsdkRequest.requestPayOrder(context, payInfos, payDataExtra, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                handlePayReqSuccess(context, content, payInfos);
            }

            @Override
            public void onFail(int code, String errorMsg) {
                handlePayReqFail(context, errorMsg);
            }
        });
    }

    /**
     * Only the error text reaches the game; the HTTP status code is dropped.
     */
    private void handlePayReqFail(Context context, String errorMsg) {
        printMsg("handlePayReqFail do. errorMsg --> " + errorMsg);
        mCallBack.onPayFail(errorMsg);
    }

    /**
     * Reads the server's code, data and msg, raises a toast or a certification prompt for some
     * failure codes, fails on any code other than 200, and otherwise either runs a web payment or
     * hands order fields to mPlatform.
     */
    private void handlePayReqSuccess(final Context context, String content, HashMap<String, String> payInfos) {
        if (TextUtils.isEmpty(content)) {
            printMsg("pay fail. http content is null.");
            mCallBack.onPayFail("pay fail. http content is null.");
            return;
        }

        // Missing code, data or msg fields make getInt or getString throw, which ends in the
        // JSONException handler below: the error is reported to EventTracker and the game gets
        // "data parse exception.".
        try {
            JSONObject obj = new JSONObject(content);
            final int code = obj.getInt("code");
            String dataText = obj.getString("data");
            final String msg = obj.getString("msg");


            // For these codes the server message is shown as a toast. Execution then continues, so
            // the code != 200 check below also sends msg to the game as a pay failure.
            switch (code) {
                case -5021:
                case -5022:
                case -5023:
                case -5024:
                case -5025:
                case -5026:
                case -5027:
                case -5028:
                case -5029:
                    ToastUtils.showShort(context, msg);
                    break;
            }

            // The platform page is used only when the online service has not asked for this
            // adapter's dialog and mPlatform says it supports such a page; otherwise the adapter's
            // own IdVerifyDialog is shown.
            boolean needOpenCertificationView = code == -5014;//该用户未通过实名认证，无法进行付费功能操作
            if (needOpenCertificationView) {
                // Once the online service has reported status 2000, isLorverenCertificationDialog is
                // true and this adapter's own IdVerifyDialog is used even when the platform offers
                // its own certification page.
                if (!isLorverenCertificationDialog && mPlatform.mIsSupportCertificationPage()) {
                    // When a prompt is pending or the game is not active, the method returns here,
                    // before the onPayFail report below.
                    if (verifyLock || !isGameActive) {
                        return;
                    }
                    verifyLock = true;
                    // On success the lock is released and the certification state is fetched again
                    // from the platform; on failure the lock is released and the server message is
                    // shown as a toast.
                    showPlatformCertificationPage(new RSResultCallback() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            verifyLock = false;
                            //重新获取一次现在的状态
                            getPlatformCertificationInfo(new RSResultCallback() {
                                @Override
                                public void onSuccess(Bundle bundle) {
                                    int verifyCode = bundle.getInt("rs_verify_code");
                                }

                                @Override
                                public void onFail(String s) {

                                }
                            });
                        }

                        @Override
                        public void onFail(String s) {
                            verifyLock = false;
                            ToastUtils.showShort(context, msg);
                        }
                    });
                } else {
                    if (verifyLock || !isGameActive) {
                        return;
                    }
                    verifyLock = true;
                    // mContext has to be an Activity here, because the dialog is built on it
                    // through a cast.
                    showVerifyDialog((Activity) mContext, true, new IdVerifyDialog.OnVerifyListener() {
                        @Override
                        public void onVerifySuccess() {
                            verifyLock = false;
                            //实名信息回发
                            getPlatformCertificationInfo(new RSResultCallback() {
                                @Override
                                public void onSuccess(Bundle bundle) {
                                    int verifyCode = bundle.getInt("rs_verify_code");
                                }

                                @Override
                                public void onFail(String s) {
                                }
                            });
                        }

                        @Override
                        public void onVerifyCancel() {
                            // Cancelling the dialog logs the platform user out, so an uncertified
                            // account does not stay signed in.
                            verifyLock = false;
                            mPlatform.mLogout();
                        }
                    });
                }
            }

            // Every non-200 code ends here, including the -5014 and toast codes above once their
            // prompt or toast has been raised.
            if (code != 200) {
                printMsg("pay fail. server error, msg --> " + msg);
                mCallBack.onPayFail(msg);
                return;
            }

            JSONObject data = new JSONObject(dataText);
            String deviceId = null;
            String pay_url = null;
            // Any decode or parse failure leaves deviceId and pay_url empty, so the web payment
            // branch is skipped and the normal platform payment continues.
            try {
                deviceId = "";
                pay_url = "";
                if (data.has("device")) {
                    String device = data.getString("device");
                    String decode = CryptoUtils.decode(mContext, device);
                    JSONObject json = new JSONObject(decode);
                    if (json.has("id") && json.has("pay_url")) {
                        deviceId = json.getString("id");
                        pay_url = json.getString("pay_url");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The web payment replaces the platform payment only when the decoded device id
                // equals this fixed string and trade_data is present and non-empty; its outcome
                // goes straight to mCallBack, and the method returns.
                if (!TextUtils.isEmpty(deviceId) && "ff9aCXiM".equals(deviceId)) {
                    String trade_data = "";
                    if (data.has("trade_data")) {
                        trade_data = data.getString("trade_data");
                    }
                    if (!TextUtils.isEmpty(trade_data)) {
                        WebPayHelper.pay((Activity) mContext, pay_url, trade_data, new RSActionCallback() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                // A web payment success carries an empty bundle, not server data.
                                mCallBack.onPaySuccess(new Bundle());
                            }

                            @Override
                            public void onCancel(String s) {
                                mCallBack.onPayFail("pay_cancel");
                            }

                            @Override
                            public void onFailed(String s) {
                                mCallBack.onPayFail("pay_fail");
                            }
                        });
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Absent fields default to empty strings. Both values are written into the caller's
            // payInfos as order_no_m and order_cch_data before mPlatform.mUserPay reads that map.
            String r_order_no = "";
            if (data.has("r_order_no")) {
                r_order_no = data.getString("r_order_no");
            }
            String cch_data = "";
            if (data.has("cch_data")) {
                cch_data = data.getString("cch_data");
            }
            payInfos.put("order_no_m", r_order_no);
            payInfos.put("order_cch_data", cch_data);
            mPlatform.mUserPay(context, payInfos);
        } catch (JSONException e) {
            e.printStackTrace();
            printMsg("pay fail. data parse exception --> " + e.toString());
            EventTracker.reportError(mContext, UrlConfig.channelCreateOrderUrl);
            mCallBack.onPayFail("data parse exception.");
        }
    }

    @Override
    public void roleCreate(HashMap<String, String> infos) {
        printMsg("roleCreate do. infos --> " + MapUtils.mapToString(infos));
        updateRoleInfos(infos);
        EventTracker.reportRoleEvent(mContext, "create", infos);
        mCurrentRoleInfo = infos;
        if (!isToSelfFlow()) {
            mPlatform.mRoleCreate(infos);
        }
    }

    @Override
    public void roleEnterGame(final HashMap<String, String> roleInfo) {
        printMsg("roleEnterGame do. infos --> " + MapUtils.mapToString(roleInfo));
        String createTime = roleInfo.get("timeCreate");
        if (TextUtils.isEmpty(createTime) || "-1".equals(createTime)) {
            handleRoleCreateTime(roleInfo, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {

                    // A fetched time is written into the caller's map, and timeLevelUp is cleared
                    // to "".
                    String time_create = bundle.getString("create_time");
                    roleInfo.put("timeCreate", time_create);
                    roleInfo.put("timeLevelUp", "");
                    printMsg("roleEnterGame createTime --> " + time_create);
                    updateRoleInfos(roleInfo);
                    EventTracker.reportRoleEvent(mContext, "enter", roleInfo);
                    mCurrentRoleInfo = roleInfo;
                    // getRoleCreateTime only succeeds with a positive number turned into a string,
                    // so this non-empty check passes whenever this callback runs.
                    if (!isToSelfFlow() && !TextUtils.isEmpty(roleInfo.get("timeCreate"))) {
                        mPlatform.mRoleEnterGame(roleInfo);
                    }
                    //建立实名认证长链接服务
                    OnLineService.obtainInstance(SJoySdkCore.getInstance().getOnlineServiceAddress()).connect(mContext, roleInfo);
                    OnLineService.getInstance().setRealNameCallback(mVerifyCallback);
                    if (PlatformHelper.isLorveRenPlatform(mContext)) {
                        VerifyManager.getInstance().start(mContext);
                    }
                }

                @Override
                public void onFail(String s) {
                    // "-1" for both fields marks the time as unknown; the next enter or upgrade
                    // event sees "-1" and tries to fetch the time again.
                    roleInfo.put("timeCreate", "-1");
                    roleInfo.put("timeLevelUp", "-1");
                    mCurrentRoleInfo = roleInfo;
                    updateRoleInfos(roleInfo);
                    EventTracker.reportRoleEvent(mContext, "enter", roleInfo);
                    mCurrentRoleInfo = roleInfo;
                    if (!isToSelfFlow()) {
                        mPlatform.mRoleEnterGame(roleInfo);
                    }
                    //建立实名认证长链接服务
                    OnLineService.obtainInstance(SJoySdkCore.getInstance().getOnlineServiceAddress()).connect(mContext, roleInfo);
                    OnLineService.getInstance().setRealNameCallback(mVerifyCallback);
                    if (PlatformHelper.isLorveRenPlatform(mContext)) {
                        VerifyManager.getInstance().start(mContext);
                    }
                }
            });
        } else {
            updateRoleInfos(roleInfo);
            EventTracker.reportRoleEvent(mContext, "enter", roleInfo);
            mCurrentRoleInfo = roleInfo;
            if (!isToSelfFlow()) {
                mPlatform.mRoleEnterGame(roleInfo);
            }
            //建立实名认证长链接服务
            OnLineService.obtainInstance(SJoySdkCore.getInstance().getOnlineServiceAddress()).connect(mContext, roleInfo);
            OnLineService.getInstance().setRealNameCallback(mVerifyCallback);
            if (PlatformHelper.isLorveRenPlatform(mContext)) {
                VerifyManager.getInstance().start(mContext);
            }

        }
    }

    @Override
    public void roleUpgrade(final HashMap<String, String> roleInfo) {
        printMsg("roleUpgrade do. infos --> " + MapUtils.mapToString(roleInfo));
        String createTime = roleInfo.get("timeCreate");
        if (TextUtils.isEmpty(createTime) || "-1".equals(createTime)) {
            handleRoleCreateTime(roleInfo, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {

                    String time_create = bundle.getString("create_time");
                    roleInfo.put("timeCreate", time_create);
                    roleInfo.put("timeLevelUp", "" + System.currentTimeMillis() / 1000);
                    printMsg("roleUpgrade createTime --> " + time_create);
                    updateRoleInfos(roleInfo);
                    EventTracker.reportRoleEvent(mContext, "up_level", roleInfo);
                    mCurrentRoleInfo = roleInfo;
                    if (!isToSelfFlow() && !TextUtils.isEmpty(roleInfo.get("timeCreate"))) {
                        mPlatform.mRoleUpgrade(roleInfo);
                    }
                }

                @Override
                public void onFail(String s) {

                    roleInfo.put("timeCreate", "-1");
                    roleInfo.put("timeLevelUp", "" + System.currentTimeMillis() / 1000);
                    mCurrentRoleInfo = roleInfo;
                    updateRoleInfos(roleInfo);
                    EventTracker.reportRoleEvent(mContext, "up_level", roleInfo);
                    mCurrentRoleInfo = roleInfo;
                    if (!isToSelfFlow()) {
                        mPlatform.mRoleUpgrade(roleInfo);
                    }
                }
            });
        } else {
            updateRoleInfos(roleInfo);
            EventTracker.reportRoleEvent(mContext, "up_level", roleInfo);
            mCurrentRoleInfo = roleInfo;
            if (!isToSelfFlow()) {
                mPlatform.mRoleUpgrade(roleInfo);
            }
        }
    }

    /**
     * Makes at most two server attempts, 3000 ms apart, and only the second failure reaches the
     * caller, with a fixed message.
     */
    private void handleRoleCreateTime(final HashMap<String, String> map, final RSResultCallback callback) {

        final String serverId = map.get("serverId");
        final String roleName = map.get("roleName");
        String roleId = map.get("roleId");
        getRoleCreateTime(serverId, roleName, new RSResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                callback.onSuccess(bundle);
            }

            @Override
            public void onFail(String s) {
                // retry once after a delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRoleCreateTime(serverId, roleName, new RSResultCallback() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                callback.onSuccess(bundle);
                            }

                            @Override
                            public void onFail(String s) {
                                callback.onFail("获取时间失败");
                            }
                        });
                    }
                }, 3000);
            }
        });
    }

    /**
     * Succeeds only when the response code is 200, data holds create_time and that value is
     * greater than 0. Example: create_time 1600 gives a bundle with create_time "1600". Any other
     * response calls onFail with a message; parse errors are also reported to EventTracker under
     * roleCreateTimeUrl.
     */
    private void getRoleCreateTime(String serverId, String roleName, final RSResultCallback callback) {
        MsdkRequest.requestRoleCreateTime(mContext, serverId, roleName, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    int code = obj.getInt("code");
                    String msg = obj.getString("msg");
                    if (code == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            JSONObject data = json.getJSONObject("data");
                            if (data.has("create_time")) {
                                long createTime = data.getLong("create_time");
                                if (createTime > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("create_time", "" + createTime);
                                    callback.onSuccess(bundle);
                                } else {
                                    callback.onFail("create_time的值不正确");
                                }
                            } else {
                                callback.onFail("json数据没有字段：create_time");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            EventTracker.reportError(PlatformMsdkAdapter.this.mContext, UrlConfig.roleCreateTimeUrl);
                            callback.onFail("解析角色创建时间发生错误.");
                        }
                    } else {
                        // A non-200 response passes the server's msg through as the failure text.
                        callback.onFail(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EventTracker.reportError(PlatformMsdkAdapter.this.mContext, UrlConfig.roleCreateTimeUrl);
                    callback.onFail("数据解析错误");
                }
            }

            @Override
            public void onFail(int code, String errorMsg) {
                // The HTTP failure code is dropped; only the message reaches the caller.
                callback.onFail(errorMsg);
            }
        });
    }

    @Override
    public void roleUpdate(HashMap<String, String> infos) {
        printMsg("roleUpdate do. infos --> " + MapUtils.mapToString(infos));
        DeviceIdPrefs.setRoleId(mContext, infos.get("roleId"));
        DeviceIdPrefs.setRoleName(mContext, infos.get("roleName"));
        DeviceIdPrefs.setRoleLevel(mContext, infos.get("roleLevel"));
        DeviceIdPrefs.setServerId(mContext, infos.get("serverId"));
        DeviceIdPrefs.setServerName(mContext, infos.get("serverName"));
        DeviceIdPrefs.setVip(mContext, infos.get("vip"));
        DeviceIdPrefs.setPartyName(mContext, infos.get("partyName"));
        DeviceIdPrefs.setExtra(mContext, infos.get("extra"));
        EventTracker.reportRoleEvent(mContext, "update", infos);
        if (!isToSelfFlow()) {
            mPlatform.mRoleUpdate(infos);
        }
    }

    /**
     * A null map is ignored; absent keys pass null to the matching DeviceIdPrefs setters.
     */
    public void updateRoleInfos(HashMap<String, String> infos) {
        if (infos != null) {
            DeviceIdPrefs.setRoleId(mContext, infos.get("roleId"));
            DeviceIdPrefs.setRoleName(mContext, infos.get("roleName"));
            DeviceIdPrefs.setRoleLevel(mContext, infos.get("roleLevel"));
            DeviceIdPrefs.setServerId(mContext, infos.get("serverId"));
            DeviceIdPrefs.setServerName(mContext, infos.get("serverName"));
            DeviceIdPrefs.setBalance(mContext, infos.get("balance"));
            DeviceIdPrefs.setVip(mContext, infos.get("vip"));
            DeviceIdPrefs.setTimeCreate(mContext, infos.get("timeCreate"));
            DeviceIdPrefs.setPartyName(mContext, infos.get("partyName"));
            DeviceIdPrefs.setExtra(mContext, infos.get("extra"));
        }
    }

    @Override
    public void submitExtendsInfo(String type, HashMap<String, String> infos) {
        printMsg("submitExtendsInfo do. infos --> " + MapUtils.mapToString(infos));
        mPlatform.mSubmitExtendsInfo(type, infos);

    }

    @Override
    public void callExtendsAPI(Bundle bundle) {
        printMsg("callExtendsAPI do. bundle --> " + bundle.toString());
        mPlatform.mCallExtendsAPI(bundle);
    }

    @Override
    public void doExitGame(Context context) {
        printMsg("doExitGame do.");
        if (mConfig != null && mConfig.getShowExit() != 1) {
            showAndroidExit();
        } else {
            if (isToSelfFlow()) {
                exitGameS(context);
            } else {
                mPlatform.mExitGame(context);
            }
        }
    }

    @Override
    public void openSdkCustomerService(Context context) {
        printMsg("openSdkCustomerService do.");
        // A new customer service dialog is built on every call, and the old one is dismissed.
        if (mCustomerServiceDialog != null) {
            if (mCustomerServiceDialog.isShowing()) {
                mCustomerServiceDialog.dismiss();
            }
            mCustomerServiceDialog = null;
        }
        mCustomerServiceDialog = new CustomerServiceDialog(context, true,
                UrlBuilder.buildUrl(context, WebPageConfig.serviceUrl)).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
        mCustomerServiceDialog.show();
    }

    @Override
    public void openSdkWebPage(Context context, String targetUrl, String type) {
        printMsg("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);
        if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("rs_web_dialog_type")) {
            BrowserUtils.showWebDialog(context, targetUrl);
        } else {
            BrowserUtils.openWebPage(context, targetUrl);
        }
    }

    @Override
    public void onStart() {
        printMsg("onStart do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnStart();
        }
    }

    @Override
    public void onRestart() {
        printMsg("onRestart do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnRestart();
        }
    }

    @Override
    public void onResume() {
        printMsg("onResume do.");
        if (!isToSelfFlow()) {
            isGameActive = true;
            mPlatform.mOnResume();
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onResume();
            }
        }
        if (mContext != null && !TextUtils.isEmpty(OnLineService.getInstance().buildStartRecordMessage(mContext))) {
            OnLineService.getInstance().sendMessage(mContext,
                    OnLineService.getInstance().buildStartRecordMessage(mContext));
        }
    }

    @Override
    public void onPause() {
        printMsg("onPause do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnPause();
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        printMsg("onStop do.");
        if (!isToSelfFlow()) {
            isGameActive = false;
            mPlatform.mOnStop();
        }
        if (mContext != null && !TextUtils.isEmpty(OnLineService.getInstance().buildStopRecordMessage(mContext))) {
            OnLineService.getInstance().sendMessage(mContext,
                    OnLineService.getInstance().buildStopRecordMessage(mContext));
        }
    }

    @Override
    public void onDestroy() {
        printMsg("onDestroy do.");
        //断开长链接服务
        OnLineService.getInstance().shutdown(mContext);
        //RS 情况下停止验证
        if (PlatformHelper.isLorveRenPlatform(mContext)) {
            VerifyManager.getInstance().stop(mContext);
        }
        if (!isToSelfFlow()) {
            mPlatform.mOnDestroy();
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onDestroy();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        printMsg("onActivityResult do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnActivityResult(requestCode, resultCode, data);
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (mCustomerServiceDialog != null && mCustomerServiceDialog.isShowing()) {
            mCustomerServiceDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        printMsg("onNewIntent do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        printMsg("onConfigurationChanged do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnConfigurationChanged(newConfig);
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        printMsg("onRequestPermissionsResult do.");
        if (!isToSelfFlow()) {
            mPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (mSJoySdkCore != null) {
            }
        }
    }


    /**
     * NoSuchMethodError is caught as well as ordinary exceptions, so a platform class without this
     * method only logs it; in that case, and on the self route, the callback is never invoked.
     */
    public void showCertificationPage(RSResultCallback callBack) {
        printMsg("showCertificationPage do.");
        if (!isToSelfFlow()) {
            try {
                mPlatform.mShowCertificationPage(callBack, false);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                printMsg("mShowCertificationPage is NotFound.");
            } catch (Exception e) {
                e.printStackTrace();
                printMsg("mShowCertificationPage is NotFound.");
            }
        }
    }

    /**
     * Same guard as showCertificationPage; on the self route or when the call throws, the callback
     * is never invoked.
     */
    public void getCertificationInfo(RSResultCallback callback) {
        printMsg("getCertificationInfo do.");
        if (!isToSelfFlow()) {
            try {
                mPlatform.mGetCertificationInfo(callback);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                printMsg("mGetCertificationInfo is NotFound.");
            } catch (Exception e) {
                e.printStackTrace();
                printMsg("mGetCertificationInfo is NotFound.");
            }
        }
    }

    /**
     * False on the self route or when the platform call throws; otherwise the platform's answer.
     */
    public boolean isSupportCertification() {
        boolean isSupportCertification;
        if (isToSelfFlow()) {
            isSupportCertification = false;
        } else {
            try {
                isSupportCertification = mPlatform.mIsSupportCertification();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                isSupportCertification = false;
            } catch (Exception e) {
                e.printStackTrace();
                isSupportCertification = false;
            }
        }
        return isSupportCertification;
    }

    /**
     * Same rule as isSupportCertification, plus trace logging.
     */
    public boolean isSupportCertificationPage() {
        printMsg("isSupportCertificationPage do");
        boolean isSupportCertificationPage;
        if (isToSelfFlow()) {
            isSupportCertificationPage = false;
        } else {
            try {
                isSupportCertificationPage = mPlatform.mIsSupportCertificationPage();
            } catch (NoSuchMethodError e) {
                isSupportCertificationPage = false;
                e.printStackTrace();
                printMsg("isSupportCertificationPage is NotFound.");
            } catch (Exception e) {
                e.printStackTrace();
                printMsg("isSupportCertificationPage is NotFound.");
                isSupportCertificationPage = false;
            }
        }
        return isSupportCertificationPage;
    }

    /**
     * Same rule as isSupportCertification, plus trace logging.
     */
    public boolean isSupportCertificationInfo() {
        boolean isSupportCertificationInfo;
        printMsg("isSupportCertificationInfo do.");
        if (isToSelfFlow()) {
            isSupportCertificationInfo = false;
        } else {
            try {
                isSupportCertificationInfo = mPlatform.mIsSupportCertificationInfo();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                printMsg("isSupportCertificationInfo is NotFound.");
                isSupportCertificationInfo = false;
            } catch (Exception e) {
                e.printStackTrace();
                printMsg("isSupportCertificationInfo is NotFound.");
                isSupportCertificationInfo = false;
            }
        }
        return isSupportCertificationInfo;
    }


    /**
     * Synchronized so that concurrent lazy initializations run one at a time. The stored init info
     * from DeviceIdPrefs is handed to the core, and the logout callback is registered right after
     * init is started, so self-route logouts also pass through mCallBack.
     */
    private synchronized void doInitS(Context context) {
        mSJoySdkCore = SJoySdkCore.getInstance();
        String initInfo = DeviceIdPrefs.getInitInfo(context);
        mSJoySdkCore.init(context, initInfo, new RSResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("doInitS onSuccess.");
                mCallBack.onInitSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                printMsg("doInitS onFail. errorMsg --> " + errorMsg);
                mCallBack.onInitFail(errorMsg);
            }
        });

        mSJoySdkCore.setLogoutCallback(new RSResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("doLogoutS onSuccess.");
                mCallBack.onLogoutSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                printMsg("doLogoutS onFail. errorMsg --> " + errorMsg);
                mCallBack.onLogoutFail(errorMsg);
            }
        });
    }

    /**
     * Login cancel is reported as the failure string "login_cancel".
     */
    private void userLoginS(Context context) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.login(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userLoginS onSuccess.");
                mCallBack.onLoginSuccess(bundle);
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("userLoginS onFailed. errorMsg --> " + errorMsg);
                mCallBack.onLoginFail(errorMsg);
            }

            @Override
            public void onCancel(String s) {
                printMsg("userLoginS onCancel. msg --> " + s);
                mCallBack.onLoginFail("login_cancel");
            }
        });
    }

    /**
     * Cancel is reported as "switch_cancel".
     */
    private void userSwitchS(Context context) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.switchUser(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userSwitchS onSuccess.");
                mCallBack.onUserSwitchSuccess(bundle);
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("userSwitchS onFailed. message --> " + errorMsg);
                mCallBack.onUserSwitchFail(errorMsg);
            }

            @Override
            public void onCancel(String s) {
                printMsg("userSwitchS onCancel. message --> " + s);
                mCallBack.onUserSwitchFail("switch_cancel");
            }
        });
    }

    /**
     * Copies the snake_case pay keys into a PayInfo; absent keys become null fields. The
     * order_no_m and order_cch_data keys from the platform route are not read here.
     */
    private void userPayS(Context context, HashMap<String, String> payInfos) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        PayInfo payInfo = new PayInfo();
        payInfo.setMoney(payInfos.get("money"));
        payInfo.setOrderNo(payInfos.get("order_no"));
        payInfo.setOrderName(payInfos.get("order_name"));
        payInfo.setOrderExt(payInfos.get("order_ext"));
        payInfo.setRoleId(payInfos.get("role_id"));
        payInfo.setRoleName(payInfos.get("role_name"));
        payInfo.setRoleLevel(payInfos.get("role_level"));
        payInfo.setServerId(payInfos.get("server_id"));
        payInfo.setServerName(payInfos.get("server_name"));
        mSJoySdkCore.pay(context, payInfo, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userPayS onSuccess.");
                mCallBack.onPaySuccess(bundle);
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("userPayS onFailed. message --> " + errorMsg);
                mCallBack.onPayFail(errorMsg);
            }

            @Override
            public void onCancel(String s) {
                printMsg("userPayS onCancel. message --> " + s);
                mCallBack.onPayFail("pay_cancel");
            }
        });
    }

    /**
     * Both failure and cancel end in onExitGameFail, so the game cannot tell them apart.
     */
    private void exitGameS(Context context) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.exitGame(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("exitGameS onSuccess.");
                mCallBack.onExitGameSuccess();
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("exitGameS onFailed. message --> " + errorMsg);
                mCallBack.onExitGameFail();
            }

            @Override
            public void onCancel(String s) {
                printMsg("exitGameS onCancel. message --> " + s);
                mCallBack.onExitGameFail();
            }
        });
    }


    private void printMsg(String msg) {
        Logger2.print(MY_LOG, msg);
    }


    /**
     * Re-read on every call from mContext, so the route follows the current platform and prefs
     * value rather than the one seen at init.
     */
    private boolean isToSelfFlow() {
        return PlatformHelper.isLorveRenPlatform(mContext) || DeviceIdPrefs.isSelfOperated(mContext);
    }

    /**
     * Not cancelable, so the player has to pick a button. "Yes" goes through the mCallBack
     * wrapper, which also shuts down the online service and stops verification before the game
     * hears of the exit.
     */
    private void showAndroidExit() {
        new AlertDialog.Builder(mContext)
                .setMessage("您确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallBack != null) {
                            mCallBack.onExitGameSuccess();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallBack != null) {
                    mCallBack.onExitGameFail();
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void initPlatformCallBack(final SJoyMsdkCallback callback) {
        // Wraps the game's callback. On the self route, login and switch bundles are trimmed to
        // token and uid; platform bundles pass through unchanged. Login, switch, logout and exit
        // successes shut down the online service first, so roleEnterGame reconnects it for the new
        // session.
        mCallBack = new SJoyMsdkCallback() {
            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                //断开长链接服务
                OnLineService.getInstance().shutdown(mContext);
                if (isToSelfFlow()) {
                    Bundle b = new Bundle();
                    b.putString("token", bundle.getString("token"));
                    b.putString("uid", bundle.getString("uid"));
                    callback.onUserSwitchSuccess(b);
                } else {
                    callback.onUserSwitchSuccess(bundle);
                }
            }

            @Override
            public void onUserSwitchFail(String errorMsg) {
                callback.onUserSwitchFail(errorMsg);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                callback.onPaySuccess(bundle);
            }

            @Override
            public void onPayFail(String errorMsg) {
                callback.onPayFail(errorMsg);
            }

            @Override
            public void onLogoutSuccess() {
                //断开长链接服务
                OnLineService.getInstance().shutdown(mContext);
                //RS情况下停止验证
                if (PlatformHelper.isLorveRenPlatform(mContext)) {
                    VerifyManager.getInstance().stop(mContext);
                }
                callback.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String errorMsg) {
                callback.onLogoutFail(errorMsg);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                // Login marks the game active, so certification prompts can be shown once the role
                // enters the game.
                isGameActive = true;
                //断开长链接服务
                OnLineService.getInstance().shutdown(mContext);
                if (isToSelfFlow()) {
                    Bundle b = new Bundle();
                    b.putString("token", bundle.getString("token"));
                    b.putString("uid", bundle.getString("uid"));
                    callback.onLoginSuccess(b);
                } else {
                    callback.onLoginSuccess(bundle);
                }
            }

            @Override
            public void onLoginFail(String errorMsg) {
                callback.onLoginFail(errorMsg);
            }

            @Override
            public void onInitSuccess() {
                callback.onInitSuccess();
            }

            @Override
            public void onInitFail(String errorMsg) {
                callback.onInitFail(errorMsg);
            }

            @Override
            public void onExitGameSuccess() {
                //断开长链接服务
                OnLineService.getInstance().shutdown(mContext);
                //RS情况下停止验证
                if (PlatformHelper.isLorveRenPlatform(mContext)) {
                    VerifyManager.getInstance().stop(mContext);
                }
                callback.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                callback.onExitGameFail();
            }
        };
    }

    /**
     * Any open verify dialog is replaced. The constructor gets the negation of
     * isDefaultCancelable, so the value true passed by every caller here reaches it as false.
     */
    private void showVerifyDialog(Activity activity, boolean isDefaultCancelable, IdVerifyDialog.OnVerifyListener verifyCallback) {
        if (mIdVerifyDialog != null) {
            if (mIdVerifyDialog.isShowing()) {
                mIdVerifyDialog.dismiss();
            }
            mIdVerifyDialog = null;
        }
        mIdVerifyDialog = new IdVerifyDialog(activity, !isDefaultCancelable, verifyCallback).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
        mIdVerifyDialog.show();
    }

    /**
     * Only NoSuchMethodError is caught; any other exception from the platform reaches the caller.
     */
    public void showPlatformCertificationPage(RSResultCallback callback) {
        try {
            mPlatform.mShowPlatformCertificationPage(callback);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard as showPlatformCertificationPage.
     */
    public void getPlatformCertificationInfo(RSResultCallback callback) {
        try {
            mPlatform.mGetPlatformCertificationInfo(callback);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    private IdVerifyDialog mIdVerifyDialog;


    /**
     * Handles real-name results from the online service. CODE_PROMPT shows this adapter's dialog,
     * CODE_CONFIRMED shows the platform page or logs out, and CODE_UNCONFIRMED only clears the
     * flag.
     */
    private OnLineService.RealNameCallback mVerifyCallback = new OnLineService.RealNameCallback() {
        @Override
        public void onRealNameResult(CertificationResult result) {
            switch (result.getGameStatus()) {
                case CertificationCodes.CODE_PROMPT:
                    //弹出实名认证框
                    isLorverenCertificationDialog = true;
                    if (verifyLock || !isGameActive) {
                        return;
                    }
                    verifyLock = true;
                    showVerifyDialog((Activity) mContext, true, new IdVerifyDialog.OnVerifyListener() {
                        @Override
                        public void onVerifySuccess() {
                            verifyLock = false;
                            getPlatformCertificationInfo(new RSResultCallback() {
                                @Override
                                public void onSuccess(Bundle bundle) {
                                    int verifyCode = bundle.getInt("rs_verify_code");
                                }

                                @Override
                                public void onFail(String s) {
                                }
                            });
                        }

                        @Override
                        public void onVerifyCancel() {
                            verifyLock = false;
                            // Cancel logs out only on the platform route.
                            if (!isToSelfFlow()) {
                                mPlatform.mLogout();
                            }
                        }
                    });

                    break;
                case CertificationCodes.CODE_CONFIRMED:
                    isLorverenCertificationDialog = false;
                    //判断平台要不要用平台的验证
                    if (mPlatform.isSupportCertificationPage()) {
                        if (verifyLock || !isGameActive) {
                            return;
                        }
                        verifyLock = true;
                        showPlatformCertificationPage(new RSResultCallback() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                verifyLock = false;
                                //重新获取一次现在的状态
                                getPlatformCertificationInfo(new RSResultCallback() {
                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        int verifyCode = bundle.getInt("rs_verify_code");
                                    }

                                    @Override
                                    public void onFail(String s) {

                                    }
                                });
                            }

                            @Override
                            public void onFail(String s) {
                                verifyLock = false;
                                // A failed or closed platform page logs the user out.
                                mPlatform.mLogout();
                            }
                        });
                    } else if (!isToSelfFlow()) {
                        mPlatform.mLogout();
                    }

                    break;
                case CertificationCodes.CODE_UNCONFIRMED:
                    isLorverenCertificationDialog = false;
                    break;
            }
        }
    };
}
