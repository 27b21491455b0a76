/*
 * Turns the channel SDK's lifecycle callbacks into steps on the launch activity. Init success
 * leads to login after a delay. Login success stores the token in LaunchState and asks the
 * activity for a server login. Logout and account switch reset the game through the activity.
 * Failed init, login and account switch are each rescheduled 500 ms later through one static
 * Handler, and this repeats for as long as the SDK keeps reporting failure.
 */
package lorveren.launch;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

import lorveren.launch.state.LaunchState;

public class SdkCallback implements SJoyMsdkCallback{

    public LaunchActivity activity;
    public boolean sdkReady = false;
    /**
     * This class only ever clears this flag, on init failure.
     */
    public boolean loginStarted = false;
    /**
     * Being static, the Handler is shared by every instance and is bound to the Looper of the
     * thread that first loads this class.
     */
    public static Handler handler = new Handler();
    public SdkCallback (LaunchActivity activity){
        this.activity = activity;
    }

    @Override
    public void onExitGameFail() {
        Log.d("egretpkg---", "SDK退出取消！");
    }

    @Override
    public void onExitGameSuccess() {
        Log.d("egretpkg---", "SDK退出成功！");
        activity.finish();
        // The process is ended with status 1 right after the activity is finished.
        System.exit(1);
    }

    @Override
    public void onInitFail(String result) {
        loginStarted = false;
        Log.d("egretpkg---", "SDK初始化失败：" + result);
        // Init is re-run with this same callback, so a lasting failure repeats every half second.
        handler.postDelayed(() -> SJoyMSDK.getInstance().doInit(activity, "APP_KEY_PLACEHOLDER", this), 500);
    }

    @Override
    public void onInitSuccess() {
        Log.d("egretpkg---", "SDK初始化成功！cch_id = "
                + SJoyMSDK.getInstance().getAppConfig(activity).getCch_id());
        sdkReady = true;
        // Login starts 500 ms after the callback rather than inside it.
        handler.postDelayed(() -> activity.startSdkLogin(), 500);
    }

    @Override
    public void onLoginFail(String result) {
        Log.d("egretpkg---", "SDK登录失败：" + result);
        handler.postDelayed(() -> SJoyMSDK.getInstance().userLogin(activity), 500);
    }

    @Override
    public void onLoginSuccess(Bundle b) {
        String uid = b.getString("uid");
        String token = b.getString("token");
        Log.d("egretpkg---", "SDK登录成功：\nuid：" + uid);
        // The token is written to the static LaunchState.token before requestServerLogin is
        // called, so it is already in place when that call runs.
        LaunchState.token = token;
        activity.requestServerLogin();
    }

    @Override
    public void onLogoutFail(String result) {
        Log.d("egretpkg---", "SDK注销失败！");
    }

    @Override
    public void onLogoutSuccess() {
        Log.d("egretpkg---", "SDK注销成功！");
        activity.switchAccount();
    }

    @Override
    public void onPayFail(String result) {

    }


    @Override
    public void onPaySuccess(Bundle b) {
        Log.d("egretpkg---", "SDK支付成功，请在游戏内发货！");
    }


    @Override
    public void onUserSwitchFail(String result) {
        Log.d("egretpkg---", "SDK切换帐号失败：" + result);
        handler.postDelayed(() -> SJoyMSDK.getInstance().userSwitch(activity), 500);
    }

    @Override
    public void onUserSwitchSuccess(Bundle b) {
        // The pending user is cleared and the game restarted first. The new token is stored and
        // the server login requested only 500 ms later.
        LaunchState.pendingUser = null;
        activity.restartGame();

        String uid = b.getString("uid");
        String token = b.getString("token");
        Log.d("egretpkg---", "SDK切换帐号成功：\nuid：" + uid);
        handler.postDelayed(() -> {
            LaunchState.token = token;
            activity.requestServerLogin();
        }, 500);
    }
}
