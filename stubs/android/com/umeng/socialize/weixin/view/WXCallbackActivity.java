// Stand-in for the Umeng share SDK (a QQ/WeChat sign-in service): the WeChat callback activity,
// which the stand-in never needs, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
