/*
 * Asks the server for the bound phone, e-mail and ID on every loadSafeInfo, and refresh does the
 * same. A data reply is parsed into a new UserInfo2 and handed to the view. An error reply, a
 * parse failure or a JSONException at request time each reach the view as a tip message instead.
 */
package com.dalterio.module.floatwindow.presenter;

import android.content.Context;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.module.floatwindow.api.UserApi;
import com.dalterio.module.floatwindow.bean.UserInfo2;
import com.dalterio.module.floatwindow.contract.safe.SafePresenter;
import com.dalterio.module.floatwindow.contract.safe.SafeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the account's bound phone, e-mail and real name for the safety page.
 */
public class SafePresenterImpl implements SafePresenter {
    private final Context context;
    private final SafeView view;

    public SafePresenterImpl(Context context, SafeView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        // nothing to prepare: loadSafeInfo asks the server each time
    }

    @Override
    public void loadSafeInfo() {
        try {
            UserApi.getBindInfo(context, new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    try {
                        JSONObject data = new JSONObject(response.data);
                        UserInfo2 info = new UserInfo2();
                        info.phone = data.optString("mobile");
                        info.email = data.optString("email");
                        info.realName = data.optString("id");
                        view.setUserInfo(info);
                    } catch (JSONException e) {
                        view.refreshTips("绑定信息解析异常！");
                    }
                }

                @Override
                public void onError(int errno, String errmsg) {
                    view.refreshTips(errmsg);
                }
            });
        } catch (JSONException e) {
            // Reached only through getBindInfo's declared JSONException; the view gets a fixed
            // request-error tip.
            view.refreshTips("绑定信息请求异常！");
        }
    }

    @Override
    public void refresh() {
        loadSafeInfo();
    }
}
