/*
 * Shows the user's existing phone and email, masked, as rows to pick from before binding or
 * rebinding. The user and the requested bind type come from static fields that AccountSafePage
 * sets just before switching here. Those fields must be set before setupViews runs and before any
 * row is tapped. A tapped row fills BindVerifyView's static fields, namely the type to bind, the
 * existing account and its type, and whether the action is a first bind or a change. It then asks
 * the AccountHost for the "safe_change_bound" page.
 */
package com.dalterio.module.account.rebind;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.floatwindow.bean.UserInfo2;
import com.dalterio.module.floatwindow.view.AccountHost;
import com.dalterio.module.floatwindow.controller.PageHost;
import com.dalterio.module.floatwindow.view.base.BaseBindView;

/**
 * 账号安全条目选择
 */
public class SafeSelectPage extends BaseBindView {
    private RelativeLayout backLayout;
    private TextView titleView;
    private RelativeLayout phoneLayout, emailLayout;
    private TextView phoneText, emailText;
    /**
     * Set by AccountSafePage before switching here. Each tap handler dereferences this and
     * selectedType without a null check.
     */
    public static UserInfo2 selectedUserInfo;
    public static String selectedType;

    public SafeSelectPage(PageHost host) {
        super(host);
    }

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("rsdk_fw_as_select_layout", context), null);
        backLayout = (RelativeLayout) rootView.findViewById(ResUtils.getViewId("rsdk_fw_header_back_rl", context));
        titleView = (TextView) rootView.findViewById(ResUtils.getViewId("rsdk_fw_header_title_tv", context));
        phoneLayout = (RelativeLayout) rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_sl_phone_rl", context));
        emailLayout = (RelativeLayout) rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_sl_email_rl", context));
        phoneText = (TextView)rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_sl_phone_tv", context));
        emailText = (TextView)rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_sl_email_tv", context));
        return rootView;
    }

    @Override
    protected void setupViews() {
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack(true);
            }
        });
        titleView.setText(ResUtils.getString("rsdk_fw_account_safe", context));
        // With no selected user, both rows keep whatever visibility the layout gives them.
        if (selectedUserInfo != null) {
            if (!TextUtils.isEmpty(selectedUserInfo.phone)) {
                String phone = selectedUserInfo.phone;
                try {
                    // mask the middle four digits
                    phone = selectedUserInfo.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                phoneLayout.setVisibility(View.VISIBLE);
                phoneText.setText(phone);
            } else {
                phoneLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(selectedUserInfo.email)) {
                String email = selectedUserInfo.email;
                try {
                    // keep the first three characters and the domain
                    email = selectedUserInfo.email.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(email);
            } else {
                emailLayout.setVisibility(View.GONE);
            }
        }

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row decides which existing account goes to BindVerifyView as account
                // and accountType. selectedType decides what is bound.
                BindVerifyView.bindType = selectedType;
                BindVerifyView.accountType = "phone";
                BindVerifyView.account = selectedUserInfo.phone;
                // The action depends on whether the field being bound is already filled. For
                // example, with selectedType "email" and an email on file, tapping the phone row
                // sends accountType "phone" and bindAction "change_bind".
                if (selectedType.equals("phone")) {
                    if (TextUtils.isEmpty(selectedUserInfo.phone)) {
                        BindVerifyView.bindAction = "bind";
                    } else {
                        BindVerifyView.bindAction = "change_bind";
                    }
                } else {
                    if (TextUtils.isEmpty(selectedUserInfo.email)) {
                        BindVerifyView.bindAction = "bind";
                    } else {
                        BindVerifyView.bindAction = "change_bind";
                    }
                }
                navigateTo("safe_change_bound");
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindVerifyView.bindType = selectedType;
                BindVerifyView.accountType = "email";
                BindVerifyView.account = selectedUserInfo.email;
                // This uses the same bind-or-change rule as the phone row, so the action does not
                // depend on which row was tapped.
                if (selectedType.equals("phone")) {
                    if (TextUtils.isEmpty(selectedUserInfo.phone)) {
                        BindVerifyView.bindAction = "bind";
                    } else {
                        BindVerifyView.bindAction = "change_bind";
                    }
                } else {
                    if (TextUtils.isEmpty(selectedUserInfo.email)) {
                        BindVerifyView.bindAction = "bind";
                    } else {
                        BindVerifyView.bindAction = "change_bind";
                    }
                }
                navigateTo("safe_change_bound");
            }
        });
        // When the phone row is hidden, the email row's margins are cleared so it sits at the top
        // without a gap. The cast requires the row's parent to be a LinearLayout.
        if (phoneLayout.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)emailLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * The constructor accepts any PageHost, but navigation needs an AccountHost.
     */
    private void navigateTo(String tag) {
        ((AccountHost)host).switchPage(tag);
    }
}
