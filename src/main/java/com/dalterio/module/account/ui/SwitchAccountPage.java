/*
 * Offers a quick re-login as a saved account. bindEvents shows the first account from
 * AccountStore, an arrow opens an AccountPickerPopup to choose another, and the login button
 * submits the chosen account's stored password to a SwitchContract presenter. With no saved
 * accounts, or once the picker empties the store, control passes to the "login" page through
 * LoginPageManager. As in LoginPage, getPage runs destroyPage, which calls the presenter's onHide.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.AccountPickerPopup;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.contract.SwitchContract;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.h.login.AccountRegisterPresenter;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.track.EventTracker;

import java.util.ArrayList;

/**
 * 快速切换页面
 *
 */
public class SwitchAccountPage extends BasePage implements SwitchContract.SwitchView {
    private SwitchContract.SwitchPresenter switchPresenter;

    // UI
    private ImageButton arrowButton;
    private Button switchLoginButton;
    private Button otherLoginButton;
    private TextView nameText;
    private View nameLine;

    private ArrayList<AccountInfo> accountList;
    /**
     * The account whose stored password is submitted; reset to null in each bindEvents, then set
     * from index 0 or by the picker.
     */
    private AccountInfo selectedAccount;
    private AccountPickerPopup accountPopup;

    /**
     * Each call hides the presenter through destroyPage.
     */
    @Override
    public Object getPage() {
        return destroyPage();
    }

    public SwitchAccountPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);

        // Binds an AccountRegisterPresenter to this view; setSwitchPresenter can replace it.
        setSwitchPresenter(new AccountRegisterPresenter(this));
    }

    /**
     * 设置presenter
     */
    public void setSwitchPresenter(SwitchContract.SwitchPresenter presenter) {
        switchPresenter = presenter;
    }

    @Override
    protected View createView() {
        View content = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId("rsdk_user_login_switch_layout", activity), null);

        arrowButton = content.findViewById(ResUtils.getViewId("rsdk_user_ls_extends_ibtn", activity));
        switchLoginButton = content.findViewById(ResUtils.getViewId("rsdk_user_ls_login_btn", activity));
        otherLoginButton = content.findViewById(ResUtils.getViewId("rsdk_user_lw_other_login_btn", activity));
        nameText = content.findViewById(ResUtils.getViewId("rsdk_user_ls_user_name_tv", activity));
        nameLine = content.findViewById(ResUtils.getViewId("rsdk_user_ls_name_line", activity));

        return content;
    }

    @Override
    protected void bindEvents() {
        switchPresenter.onShow();

        // 登录过才显示
        accountList = AccountStore.getSavedAccounts(activity);
        // Cleared first, so a selection from an earlier showing cannot carry over when the store
        // is now empty.
        selectedAccount = null;

        if (accountList != null && !accountList.isEmpty()) {
            selectedAccount = accountList.get(0);
            nameText.setText(selectedAccount.getUserName());
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new picker as wide as the name underline is built on each tap; both the
                    // select and fill callbacks update the shown name and selectedAccount
                    // together.
                    accountPopup = new AccountPickerPopup(activity, nameLine.getWidth(), accountList, false,
                            new AccountPickerPopup.AccountPopupListener() {
                                @Override
                                public void onAccountSelected(AccountInfo info) {
                                    nameText.setText(info.getUserName());
                                    selectedAccount = info;
                                }

                                @Override
                                public void onAccountRemoved() {
                                    // 是否还有登录过其他账号 本地没有账号了 删掉背景 跳转登录页面
                                    if (null == AccountStore.getSavedAccounts(activity)||AccountStore.getSavedAccounts(activity).isEmpty()) {
                                        pageManager.switchPage("login");
                                    }
                                }

                                @Override
                                public void onAccountFilled(AccountInfo info) {
                                    selectedAccount = info;
                                    nameText.setText(selectedAccount.getUserName());
                                }
                            });
                    accountPopup.showBelow(nameLine, DensityUtils.dip2px(activity, 15.0F), 0);
                }
            });
        } else {
            // With no saved accounts the page leaves for login at once, and the arrow gets no
            // listener.
            pageManager.switchPage("login");
        }

        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(activity, "change_button_other");
                pageManager.switchPage("login");
            }
        });

        switchLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = nameText.getText().toString().trim();
                // An empty name only shows a message. Otherwise, a non-null selectedAccount
                // submits the shown name with that account's stored password, and without one the
                // page falls back to login.
                if (TextUtils.isEmpty(userName) ) {
                    showMessage("请输入您的用户名！");
                    return;
                }
                EventTracker.trackEvent(activity, "change_button_submit");
                if (null != selectedAccount) {
                    switchPresenter.submitLogin(userName, selectedAccount.getPassword());
                    showLoading();
                } else {
                    pageManager.switchPage("login");
                }
            }
        });
    }

    public SwitchAccountPage destroyPage() {
        switchPresenter.onHide();
        return (SwitchAccountPage) super.getPage();
    }

    @Override
    public void onHide() {
        super.onHide();

        // This tracking event fires on every hide, whether or not a login was submitted.
        EventTracker.trackEvent(activity, "change_button_submit_done");
    }
}
