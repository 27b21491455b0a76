/*
 * Asks the user for an account name during password recovery and passes it to an
 * AccountPresenterImpl. A dropdown popup offers the saved accounts from AccountStore. The
 * presenter answers through onAccountFound or onAccountError. If the found account has a phone or
 * an email, they and the typed name are written into ResetMethodPage's static fields,
 * SafeFlags.findPwdFlow is set, and the page switches to "pwdSelect". If it has neither, or an
 * error comes back, the flow goes to "pwdCannot". bindListeners needs inflateView to have run
 * first, because its listeners use the views that inflateView looks up.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.AccountPickerPopup;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.contract.AccountContract;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.h.login.AccountPresenterImpl;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.common.state.SafeFlags;
import com.dalterio.module.track.EventTracker;

import java.util.ArrayList;

public class AccountLookupPage extends com.dalterio.module.account.ui.base.BasePage
        implements AccountContract.AccountView {

    /**
     * Set once in the constructor, started at the top of bindListeners and stopped by destroyPage.
     */
    private AccountContract.AccountPresenter presenter;
    private ImageButton backButton;
    private ImageButton dropdownButton;
    private EditText accountInput;
    private Button confirmButton;
    private View dividerView;
    private ImageView accountIcon;
    /**
     * Saved accounts read in bindListeners. The list may be null or empty, and then the dropdown
     * button is hidden.
     */
    private ArrayList<AccountInfo> accountList;
    /**
     * A new popup replaces this one on every dropdown click, so only the latest is kept.
     */
    private AccountPickerPopup accountPopup;

    public AccountLookupPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        setPresenter(new AccountPresenterImpl(this));
    }

    public void setPresenter(AccountContract.AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View inflateView() {
        // Each widget is found by its resource name through ResUtils at run time.
        View mainView =
                LayoutInflater.from(activity)
                        .inflate(ResUtils.getLayoutId("rsdk_user_find_pwd_main_layout", activity), null);
        backButton =
                (ImageButton) mainView.findViewById(ResUtils.getViewId("rsdk_user_fpm_back_ibtn", activity));
        dropdownButton =
                (ImageButton)
                        mainView.findViewById(ResUtils.getViewId("rsdk_user_fpm_name_extends_ibtn", activity));
        accountInput =
                (EditText) mainView.findViewById(ResUtils.getViewId("rsdk_user_fpm_name_et", activity));
        confirmButton =
                (Button)
                        mainView.findViewById(ResUtils.getViewId("rsdk_user_fpm_confirm_account_btn", activity));
        dividerView = mainView.findViewById(ResUtils.getViewId("rsdk_user_fpm_line_view", activity));
        accountIcon =
                (ImageView) mainView.findViewById(ResUtils.getViewId("rsdk_user_fpm_name_img", activity));

        return mainView;
    }

    @Override
    protected void bindListeners() {
        // Starts the presenter before any listener can call findAccount.
        presenter.start();
        // Plain text with the URI variation, and no full-screen extract editor in landscape.
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        accountInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Clears any name kept from an earlier pass through this page. The confirm button sets it
        // again before each lookup.
        typedAccount = null;

        accountList = AccountStore.loadAccounts(activity);
        // Swaps the account icon between its selected and normal drawables as the input gains or
        // loses focus.
        accountInput.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            accountIcon.setImageResource(
                                    ResUtils.getDrawableId("rsdk_user_people_select", activity));
                        } else {
                            accountIcon.setImageResource(
                                    ResUtils.getDrawableId("rsdk_user_people", activity));
                        }
                    }
                });

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageManager.showPage("login");
                    }
                });

        // With no saved accounts the dropdown is hidden, though its click listener is still set
        // below.
        if (accountList == null || accountList.isEmpty()) {
            dropdownButton.setVisibility(View.GONE);
        }
        dropdownButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sizes the popup to the divider's current width and anchors it at the
                        // divider. The offsets are 15 dp, converted to pixels for the screen
                        // density, and 0.
                        accountPopup =
                                new AccountPickerPopup(
                                        activity,
                                        dividerView.getWidth(),
                                        accountList,
                                        true,
                                        new AccountPickerPopup.AccountPopupListener() {
                                            @Override
                                            public void onAccountSelected(AccountInfo account) {
                                                // Fills the input with the picked account and moves
                                                // the cursor to the end. For example, a 9-character
                                                // name leaves the cursor at index 9.
                                                accountInput.setText(account.getAccount());
                                                accountInput.setSelection(accountInput.getText().length());
                                            }

                                            @Override
                                            public void onAccountRemoved(AccountInfo account) {
                                            }

                                            @Override
                                            public void onDismiss() {
                                            }
                                        });
                        accountPopup.show(dividerView, DensityUtils.dp2px(activity, 15.0F), 0);
                    }
                });

        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trims before the empty check, so input of only spaces counts as empty.
                        // That shows a toast and returns without calling the presenter.
                        typedAccount = accountInput.getText().toString().trim();
                        if (TextUtils.isEmpty(typedAccount)) {
                            showToast("请输入您的账号！");
                            return;
                        }
                        // The event is tracked and the lookup started only for a non-empty name.
                        EventTracker.track(activity, "forget_account_button_confirm");
                        presenter.findAccount(typedAccount);
                        hideKeyboard();
                    }
                });
    }


    @Override
    public void onAccountFound(String phone, String email) {
        // Hides the loading indicator before either outcome is handled.
        hideLoading();
        // An account with neither phone nor email leaves no contact to choose from, so the flow
        // goes to "pwdCannot".
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            pageManager.showPage("pwdCannot");
            return;
        }
        // The contacts and the typed name reach ResetMethodPage through its static fields. That
        // page reads them when its own bindListeners runs after the switch.
        ResetMethodPage.email = email;
        ResetMethodPage.phone = phone;
        ResetMethodPage.userAccount = typedAccount;
        SafeFlags.findPwdFlow = true;
        pageManager.switchPage("pwdSelect");
    }

    @Override
    public void onAccountError(String errorMessage) {
        showToast(errorMessage);
        pageManager.showPage("pwdCannot");
    }

    /**
     * Static, so it outlives this page instance. onAccountFound copies it onward as the user
     * account.
     */
    public static String typedAccount;

    @Override
    public Object getPage() {
        // Each call goes through destroyPage, which stops the presenter before returning the base
        // page.
        return destroyPage();
    }

    public AccountLookupPage destroyPage() {
        presenter.stop();
        return (AccountLookupPage) super.getPage();
    }
}
