/*
 * Sends a verification code to the phone or email chosen on the previous page and checks the code
 * the user enters, using a VerifyPresenterImpl. The static contactType, contactValue and
 * userAccount fields pick the masked hint, the button labels, which send call and tracking event
 * run, and what verifyCode receives. A successful send disables the code button and starts a
 * 60-second countdown; when it finishes the button works again. The back button, a successful
 * verification and destroyPage each cancel the countdown. On success the contact type, value and
 * account are copied into NewPasswordPage's static fields and the page switches to "pwdSet".
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.contract.VerifyContract;
import com.dalterio.module.h.login.VerifyPresenterImpl;
import com.dalterio.module.track.EventTracker;

public class VerifyCodePage extends com.dalterio.module.account.ui.base.BasePage implements VerifyContract.VerifyView {

    /**
     * Created in the constructor, started in bindListeners and stopped in destroyPage.
     */
    private VerifyContract.VerifyPresenter presenter;
    private ImageButton backButton;
    private TextView boundHintView;
    private EditText codeInput;
    private Button getCodeButton;
    private Button nextButton;
    private ImageView codeIcon;

    /**
     * Posts the button updates from the countdown callbacks to the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts 60,000 ms in 1,000 ms steps. Each tick shows whole seconds left by integer division,
     * so 59,400 ms left shows "59 S".
     */
    private CountDownTimer countDownTimer =
            new CountDownTimer(60 * 1000, 1000) {
                public void onTick(final long millisUntilFinished) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getCodeButton.setText(millisUntilFinished / 1000 + " S");
                        }
                    });
                }

                // When the countdown ends, the button is enabled again with grey text and a
                // drawable background, then relabelled for the current contactType. A type other
                // than "email" or "mobile" keeps the last countdown text.
                public void onFinish() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setTextColor(Color.parseColor("#999999"));
                            getCodeButton.setBackgroundResource(
                                    ResUtils.getDrawableId("rsdk_btn_bg_tran", activity));
                            if (contactType.equals("email")) {
                                getCodeButton.setText(
                                        ResUtils.getStringId("rsdk_user_get_email_code", activity));
                            }
                            if (contactType.equals("mobile")) {
                                getCodeButton.setText(
                                        ResUtils.getStringId("rsdk_user_get_verify_code", activity));
                            }
                        }
                    });
                }
            };

    public VerifyCodePage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        setPresenter(new VerifyPresenterImpl(this));
    }

    public void setPresenter(VerifyContract.VerifyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View inflateView() {
        View mainView = LayoutInflater.from(activity).inflate(
                ResUtils.getLayoutId("rsdk_user_find_pwd_verify_layout", activity), null);
        backButton = (ImageButton) mainView.findViewById(
                ResUtils.getViewId("rsdk_user_fpv_back_ibtn", activity));
        boundHintView =
                (TextView) mainView.findViewById(
                        ResUtils.getViewId("rsdk_user_fpv_had_bound_tv", activity));
        codeInput =
                (EditText) mainView.findViewById(ResUtils.getViewId("rsdk_user_fpv_code_et", activity));
        getCodeButton =
                (Button) mainView.findViewById(
                        ResUtils.getViewId("rsdk_user_fpv_code_get_code_btn", activity));
        nextButton =
                (Button) mainView.findViewById(ResUtils.getViewId("rsdk_user_fpv_next_btn", activity));
        codeIcon =
                (ImageView) mainView.findViewById(ResUtils.getViewId("rsdk_user_fpv_code_img", activity));

        return mainView;
    }

    @Override
    protected void bindListeners() {
        presenter.start();

        // Asks for a numeric keyboard through the raw input type.
        codeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        codeInput.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            codeIcon.setImageResource(
                                    ResUtils.getDrawableId("rsdk_user_verify_select", activity));
                        } else {
                            codeIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_verify", activity));
                        }
                    }
                });
        if (contactType.equals("email")) {
            String formattedEmail = contactValue;
            try {
                formattedEmail = contactValue.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
            } catch (Exception e) {
                e.printStackTrace();
            }
            boundHintView.setText(
                    activity.getString(ResUtils.getStringId("rsdk_user_had_bound_email", activity))
                            + " "
                            + formattedEmail);
            getCodeButton.setText(ResUtils.getStringId("rsdk_user_get_email_code", activity));
        }

        // The phone hint uses the same mask as ResetMethodPage, so "13800001111" becomes
        // "138****1111".
        if (contactType.equals("mobile")) {
            String maskedPhone = contactValue;
            try {
                maskedPhone = contactValue.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            boundHintView.setText(
                    activity.getString(ResUtils.getStringId("rsdk_user_had_bound_phone", activity))
                            + " "
                            + maskedPhone);
            getCodeButton.setText(ResUtils.getStringId("rsdk_user_get_verify_code", activity));
        }

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels the countdown so it stops changing the button once the user
                        // leaves this page.
                        countDownTimer.cancel();
                        pageManager.showPage("pwdSelect");
                    }
                });

        getCodeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a matching type sends a code: email uses sendEmailCode and mobile
                        // uses sendSmsCode, each with its own tracking event. Any other type does
                        // nothing on tap.
                        if (contactType.equals("email")) {
                            EventTracker.track(activity, "forget_mail_button_msn");
                            presenter.sendEmailCode(contactValue);
                            hideKeyboard();
                        }
                        if (contactType.equals("mobile")) {
                            EventTracker.track(activity, "forget_phone_button_msn");
                            presenter.sendSmsCode(contactValue);
                            hideKeyboard();
                        }
                    }
                });

        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = codeInput.getText().toString().trim();

                        // Only emptiness is checked here; the presenter's verifyCode checks the
                        // code itself.
                        if (TextUtils.isEmpty(code)) {
                            showToast("请输入您的验证码！");
                            return;
                        }
                        if (contactType.equals("mobile")) {
                            EventTracker.track(activity, "forget_phone_button_submit");
                        }
                        if (contactType.equals("email")) {
                            EventTracker.track(activity, "forget_mail_button_submit");
                        }
                        // Sends the account, the unmasked contact, the trimmed code and the type.
                        // The answer arrives in onVerifySuccess or onVerifyError.
                        presenter.verifyCode(userAccount, contactValue, code, contactType);
                        hideKeyboard();
                    }
                });
    }

    @Override
    public void onCodeSent(String message) {
        // Disables the button and starts the countdown, whose onFinish undoes this styling.
        showToast(message);
        getCodeButton.setEnabled(false);
        // A fully transparent colour clears the drawable background set in onFinish.
        getCodeButton.setBackgroundColor(Color.TRANSPARENT);
        getCodeButton.setTextColor(Color.parseColor("#4C8BF5"));
        countDownTimer.start();
    }

    @Override
    public void onEmailCodeSent(String message) {
        showToast(message);
        getCodeButton.setEnabled(false);
        getCodeButton.setBackgroundColor(Color.TRANSPARENT);
        getCodeButton.setTextColor(Color.parseColor("#4C8BF5"));
        countDownTimer.start();
    }

    @Override
    public void onVerifySuccess(String contactType, String message) {
        showToast(message);
        NewPasswordPage.contactType = contactType;
        NewPasswordPage.contactValue = contactValue;
        NewPasswordPage.userAccount = userAccount;
        countDownTimer.cancel();
        pageManager.switchPage("pwdSet");
    }

    @Override
    public void onVerifyError(String errorMessage) {
        showToast(errorMessage);
    }

    // "email" or "mobile", set by the page that opens this one
    public static String contactType;
    /**
     * Set by ResetMethodPage before it switches to "pwdCheck" and read in bindListeners, so they
     * must be set before this page is bound.
     */
    public static String contactValue;
    public static String userAccount;

    @Override
    public Object getPage() {
        // Each call goes through destroyPage, which stops the presenter and cancels the countdown.
        return destroyPage();
    }

    public VerifyCodePage destroyPage() {
        presenter.stop();
        countDownTimer.cancel();
        return (VerifyCodePage) super.getPage();
    }
}
