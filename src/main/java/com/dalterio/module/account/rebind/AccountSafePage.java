/*
 * Shows the account-security page of the floating window, with rows for phone, email and real-name
 * verification, each with a tip icon. The constructor builds a SafePresenterImpl with this page as
 * its view, and setupViews starts it and asks it to load the user's data, which comes back through
 * setUserInfo and refreshTips. Whether a tip shows depends on the loaded user fields and on the
 * static SafeFlags, which record rows already tapped and so outlive this page. Phone and email
 * taps pass state to SafeSelectPage or BindVerifyView through their static fields and then ask the
 * AccountHost to switch page.
 */
package com.dalterio.module.account.rebind;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.track.EventTracker;
import com.dalterio.module.floatwindow.contract.safe.SafePresenter;
import com.dalterio.module.floatwindow.contract.safe.SafeView;
import com.dalterio.module.floatwindow.bean.UserInfo2;
import com.dalterio.module.floatwindow.view.AccountHost;
import com.dalterio.module.floatwindow.data.SafeFlags;
import com.dalterio.module.floatwindow.presenter.SafePresenterImpl;
import com.dalterio.module.floatwindow.view.base.BaseBindView;

/**
 * 账号安全
 */
public class AccountSafePage extends BaseBindView implements SafeView {
    private SafePresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private RelativeLayout phoneLayout, emailLayout, realNameLayout;
    private ImageView phoneTips, emailTips, verifyTips;
    /**
     * Holds the last non-null user passed to setUserInfo, and setupViews clears it. While it is
     * null, phone and email taps skip the selection page and go straight to binding.
     */
    private UserInfo2 userInfo;

    public AccountSafePage(AccountHost host) {
        super(host);
        setPresenter(new SafePresenterImpl(context, this));
    }

    @Override
    public void setPresenter(SafePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Views are looked up by resource name at runtime through ResUtils, so the layout needs
        // every id named below.
        View rootView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("rsdk_fw_as_main_layout", context), null);
        backLayout = (RelativeLayout) rootView.findViewById(ResUtils.getViewId("rsdk_fw_header_back_rl", context));
        titleView = (TextView) rootView.findViewById(ResUtils.getViewId("rsdk_fw_header_title_tv", context));
        phoneLayout = (RelativeLayout) rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_ml_phone_rl", context));
        emailLayout = (RelativeLayout) rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_ml_email_rl", context));
        realNameLayout = (RelativeLayout) rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_ml_verify_rl", context));
        phoneTips = (ImageView) rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_phone_tips_img", context));
        emailTips = (ImageView) rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_email_tips_img", context));
        verifyTips = (ImageView) rootView.findViewById(ResUtils.getViewId("rsdk_fw_as_verify_tips_img", context));
        return rootView;
    }

    @Override
    protected void setupViews() {
        // The presenter is started before any view is set up.
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack(true);
            }
        });
        titleView.setText(ResUtils.getString("rsdk_fw_account_safe", context));
        // SafeFlags are static, so rows tapped on an earlier visit already have their tips hidden
        // before any user data arrives.
        if (SafeFlags.phoneChecked) phoneTips.setVisibility(View.GONE);
        if (SafeFlags.emailChecked) emailTips.setVisibility(View.GONE);
        if (SafeFlags.verifyChecked) verifyTips.setVisibility(View.GONE);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before leaving the page, so this tip stays hidden when the page
                // is built again.
                SafeFlags.phoneChecked = true;
                EventTracker.trackEvent(context, "account_safe_button_phone");
                // The selection page needs at least one existing contact. For example, a user with
                // only an email who taps here goes to "safe_select" with type "phone", while a
                // user with neither goes to "safe_bind".
                if (userInfo != null && (!TextUtils.isEmpty(userInfo.phone) || !TextUtils.isEmpty(userInfo.email))) {
                    SafeSelectPage.selectedUserInfo = userInfo;
                    SafeSelectPage.selectedType = "phone";
                    navigateTo("safe_select");
                } else {
                    BindVerifyView.bindType = "phone";
                    navigateTo("safe_bind");
                }
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeFlags.emailChecked = true;
                EventTracker.trackEvent(context, "account_safe_button_mail");
                if (userInfo != null && (!TextUtils.isEmpty(userInfo.phone) || !TextUtils.isEmpty(userInfo.email))) {
                    SafeSelectPage.selectedUserInfo = userInfo;
                    SafeSelectPage.selectedType = "email";
                    navigateTo("safe_select");
                } else {
                    BindVerifyView.bindType = "email";
                    navigateTo("safe_bind");
                }
            }
        });

        realNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeFlags.verifyChecked = true;
                EventTracker.trackEvent(context, "account_safe_button_real");
                // Real-name verification always opens the "id" page, whatever the user data holds.
                navigateTo("id");
            }
        });

        // Clearing here means a stale user from an earlier visit never drives navigation. Taps
        // before setUserInfo runs take the direct bind route.
        userInfo = null;
        // Data is requested last, so if the presenter answers at once through setUserInfo, the tip
        // views and listeners are already in place.
        presenter.loadSafeInfo();
        refreshButtons();
    }

    /**
     * Navigation needs the host to be an AccountHost, the type the constructor accepts.
     */
    private void navigateTo(String tag) {
        ((AccountHost)host).switchPage(tag);
    }

    @Override
    public void setUserInfo(UserInfo2 userInfo) {
        // A null user leaves both the stored user and the tips unchanged, but refreshLayouts still
        // runs.
        if (userInfo != null) {
            this.userInfo = userInfo;
            // A tip hides when its field is filled or its row has been tapped. With an empty phone
            // and phoneChecked false, the phone tip shows.
            if (!TextUtils.isEmpty(userInfo.phone) || SafeFlags.phoneChecked) {
                phoneTips.setVisibility(View.GONE);
            } else {
                phoneTips.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(userInfo.email) || SafeFlags.emailChecked) {
                emailTips.setVisibility(View.GONE);
            } else {
                emailTips.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(userInfo.realName) || SafeFlags.verifyChecked) {
                verifyTips.setVisibility(View.GONE);
            } else {
                verifyTips.setVisibility(View.VISIBLE);
            }
            // securityComplete is only ever set to true here and never cleared.
            if (!TextUtils.isEmpty(userInfo.phone) &&
                    !TextUtils.isEmpty(userInfo.realName) &&
                    !TextUtils.isEmpty(userInfo.email)) {
                // Only a user with phone, real name and email all filled sets this flag.
                SafeFlags.securityComplete = true;
            }
        }
        refreshLayouts();
    }

    @Override
    public void refreshTips(String message) {
        showMessage(message);
        if (SafeFlags.verifyChecked) {
            verifyTips.setVisibility(View.GONE);
        }else {
            verifyTips.setVisibility(View.VISIBLE);
        }
        if (SafeFlags.phoneChecked) {
            phoneTips.setVisibility(View.GONE);
        } else {
            phoneTips.setVisibility(View.VISIBLE);
        }
        if (SafeFlags.emailChecked) {
            emailTips.setVisibility(View.GONE);
        }else {
            emailTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Refreshing is left entirely to the presenter.
        presenter.refresh();
    }
}
