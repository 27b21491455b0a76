/*
 * Collects and confirms a new password as the last step of password recovery. It asks a
 * ResetPresenterImpl to reset the password for the contact value and type that VerifyCodePage
 * stored in this class's static fields. Two eye buttons each switch one password field between
 * hidden and visible text. The next button checks that both fields are filled and equal before
 * calling the presenter. On success, onPasswordReset saves the account with its new password
 * through both AccountStore classes and switches to "login"; errors only show a toast.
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

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.contract.ResetContract;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.h.login.ResetPresenterImpl;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.track.EventTracker;

public class NewPasswordPage extends com.dalterio.module.account.ui.base.BasePage
        implements ResetContract.ResetView {

    /**
     * Created in the constructor, started in bindListeners and stopped by destroyPage.
     */
    private ResetContract.ResetPresenter presenter;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button nextButton;
    private ImageButton backButton;
    private ImageButton newPasswordEyeButton;
    private ImageButton confirmEyeButton;

    /**
     * Each flag records whether its field shows plain text. A tap flips the flag before the input
     * type is set, so the first tap sets it to true and reveals the text.
     */
    private boolean newPasswordVisible = false;
    private boolean confirmVisible = false;

    public NewPasswordPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        setPresenter(new ResetPresenterImpl(this));
    }

    public void setPresenter(ResetContract.ResetPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View inflateView() {
        View mainView =
                LayoutInflater.from(activity)
                        .inflate(
                                ResUtils.getLayoutId("rsdk_user_find_pwd_setting_layout", activity), null);
        backButton =
                (ImageButton) mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_back_ibtn", activity));
        newPasswordEyeButton =
                (ImageButton)
                        mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_new_pwd_eye_ibtn", activity));
        confirmEyeButton =
                (ImageButton)
                        mainView.findViewById(
                                ResUtils.getViewId("rsdk_user_fps_confirm_new_pwd_eye_ibtn", activity));
        newPasswordInput =
                (EditText)
                        mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_new_pwd_et", activity));
        confirmPasswordInput =
                (EditText)
                        mainView.findViewById(
                                ResUtils.getViewId("rsdk_user_fps_confirm_new_pwd_et", activity));
        nextButton =
                (Button) mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_next_btn", activity));

        return mainView;
    }

    @Override
    protected void bindListeners() {
        presenter.start();
        // Keeps the keyboard from opening its full-screen extract editor, for example in
        // landscape.
        newPasswordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        confirmPasswordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        newPasswordEyeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag first, then sets the input type and icon from its new
                        // value. False gives a masked password with the closed-eye icon; true
                        // gives a visible password with the open-eye icon.
                        if (newPasswordVisible) {
                            newPasswordVisible = false;
                        } else {
                            newPasswordVisible = true;
                        }

                        if (!newPasswordVisible) {
                            newPasswordInput.setInputType(
                                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            newPasswordEyeButton.setImageResource(
                                    ResUtils.getDrawableId("rsdk_user_eyes_close", activity));
                        } else {
                            newPasswordInput.setInputType(
                                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            newPasswordEyeButton.setImageResource(
                                    ResUtils.getDrawableId("rsdk_user_eyes_open", activity));
                        }
                        // Puts the cursor back at the end after the input type changes. For
                        // example, an 8-character password leaves it at index 8.
                        newPasswordInput.setSelection(newPasswordInput.getText().length());
                    }
                });
        // Same toggle as above, for the confirmation field and its own flag.
        confirmEyeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmVisible) {
                            confirmVisible = false;
                        } else {
                            confirmVisible = true;
                        }

                        if (!confirmVisible) {
                            confirmPasswordInput.setInputType(
                                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            confirmEyeButton.setImageResource(
                                    ResUtils.getDrawableId("rsdk_user_eyes_close", activity));
                        } else {
                            confirmPasswordInput.setInputType(
                                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            confirmEyeButton.setImageResource(
                                    ResUtils.getDrawableId("rsdk_user_eyes_open", activity));
                        }
                        confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
                    }
                });

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageManager.showPage("pwdSelect");
                    }
                });

        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values are trimmed, so "abc123 " and "abc123" count as equal, and
                        // the trimmed text is what gets sent.
                        String password = newPasswordInput.getText().toString().trim();
                        String confirmPassword = confirmPasswordInput.getText().toString().trim();

                        // Checks run in order and stop at the first failure: empty new password,
                        // then empty confirmation, then mismatch. Each failure shows its toast
                        // through onResetError.
                        if (TextUtils.isEmpty(password)) {
                            onResetError("请输入您的新密码！");
                            return;
                        }
                        if (TextUtils.isEmpty(confirmPassword)) {
                            onResetError("请再次输入您的密码！");
                            return;
                        }
                        if (!password.equals(confirmPassword)) {
                            onResetError("两次输入的密码不一致！");
                            return;
                        }
                        EventTracker.track(activity, "forget_change_button_submit");
                        // Sends the stored contact value and type with the new password. The
                        // password is also kept in newPassword so onPasswordReset can save it.
                        presenter.resetPassword(contactValue, password,contactType);
                        newPassword = password;
                        hideKeyboard();
                    }
                });
    }

    @Override
    public void onPasswordReset(String message) {
        showToast(message);
        // Builds the saved account from the static userAccount, used as both account and display
        // name, with the new password and remembered set to false.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccount(userAccount);
        accountInfo.setDisplayName(userAccount);
        accountInfo.setPassword(newPassword);
        accountInfo.setRemembered(false);
        // Writes the account through two different AccountStore classes, one in login.data and one
        // in the login package, before tracking and returning to login.
        AccountStore.addAccount(activity, accountInfo);
        com.dalterio.module.login.AccountStore.updateSavedAccount(activity, accountInfo);
        EventTracker.track(activity, "forget_change_button_submit_done");
        pageManager.switchPage("login");
    }

    @Override
    public void onResetError(String errorMessage) {
        showToast(errorMessage);
    }

    /**
     * Set by VerifyCodePage.onVerifySuccess before it switches to "pwdSet". Being static, these
     * values hold across page instances.
     */
    public static String contactType;
    public static String userAccount;
    /**
     * Set by the next button and read in onPasswordReset.
     */
    private String newPassword;
    public static String contactValue;

    @Override
    public Object getPage() {
        // Each call goes through destroyPage, which stops the presenter before returning the base
        // page.
        return destroyPage();
    }

    public NewPasswordPage destroyPage() {
        presenter.stop();
        return (NewPasswordPage) super.getPage();
    }
}
