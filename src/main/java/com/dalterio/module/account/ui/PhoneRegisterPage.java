/*
 * Runs the phone-number registration form, with phone, SMS code and password inputs, an agreement
 * toggle and links to the agreement, privacy policy and account-registration pages. This page
 * checks only that inputs are non-empty; sending the code and registering go to a
 * PhoneRegisterPresenter built in the constructor with this page as its view, which answers
 * through callbacks such as onCodeSent and onFailure. createView must run before bindEvents, which
 * uses the views it looks up and resets the form state each time it runs. A 60-second
 * CountDownTimer locks the code button after a code is sent, and closeAndCleanUp cancels it and
 * tells the presenter the view is closed.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.content.Intent;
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

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.contract.phoneregister.PhoneRegisterPresenter;
import com.dalterio.module.account.contract.phoneregister.PhoneRegisterView;
import com.dalterio.module.h.login.PhoneRegisterModel;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.track.EventTracker;
import com.dalterio.module.common.CommonWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterPage extends BasePage implements PhoneRegisterView {

    // 控件
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private TextView agreeText;
    private TextView privacyText;
    private ImageButton backButton;
    private ImageButton seePwdButton;
    private ImageButton agreeButton;
    private Button getCodeButton;
    private Button registerButton;
    private Button accountRegisterButton;
    private ImageView helpImage;
    private ImageView phoneIcon;
    private ImageView codeIcon;
    private ImageView pwdIcon;

    private PhoneRegisterPresenter presenter;
    /**
     * Both flags are set back to these values on every bindEvents call, so a re-shown page starts
     * with the password hidden and the box ticked.
     */
    private boolean pwdVisible = false;
    private boolean agreed = true;
    private String helpId = "";
    /**
     * Bound to the main looper so timer callbacks change the button only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //获取验证码倒计时及显示
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        // Runs about once a second for 60 s; integer division floors the remainder, e.g. 42500 ms
        // left shows "42 S".
        @Override
        public void onTick(final long millisUntilFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setText( String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });

        }

        // Puts the code button back to its idle look: clickable, grey text, transparent drawable
        // and the "get code" label. bindEvents also calls this directly to reset the button
        // without a running timer.
        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setClickable(true);
                    getCodeButton.setTextColor(Color.parseColor("#999999"));
                    getCodeButton.setBackgroundResource(ResUtils.getDrawableId("rsdk_btn_bg_tran", activity));
                    getCodeButton.setText(ResUtils.getStringId("rsdk_user_get_phone_code", activity));
                }
            });
        }
    };

    /**
     * Fetching the page goes through closeAndCleanUp, so each call also notifies the presenter and
     * cancels the timer before returning the base page.
     */
    @Override
    public Object getPage() {
        return closeAndCleanUp();
    }

    public PhoneRegisterPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        // The model is given this page as its view, which is how its results reach onCodeSent,
        // onFailure and loadHelpUrl.
        setPresenter(new PhoneRegisterModel(this));
    }

    public void setPresenter(PhoneRegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId("rsdk_user_register_phone_layout", activity), null);
        backButton = view.findViewById(ResUtils.getViewId("rsdk_user_rp_back_btn", activity));
        seePwdButton = view.findViewById(ResUtils.getViewId("rsdk_user_rp_pwd_see_pwd_ibtn", activity));
        agreeButton = view.findViewById(ResUtils.getViewId("rsdk_user_rp_agree_ibtn", activity));
        phoneEdit = view.findViewById(ResUtils.getViewId("rsdk_user_rp_phone_et", activity));
        codeEdit = view.findViewById(ResUtils.getViewId("rsdk_user_rp_code_et", activity));
        pwdEdit = view.findViewById(ResUtils.getViewId("rsdk_user_rp_pwd_et", activity));
        agreeText = view.findViewById(ResUtils.getViewId("rsdk_user_rp_agree_btn", activity));
        privacyText = view.findViewById(ResUtils.getViewId("rsdk_user_rp_agree_privacy_policy_btn", activity));
        registerButton = view.findViewById(ResUtils.getViewId("rsdk_user_rp_register_btn", activity));
        accountRegisterButton = view.findViewById(ResUtils.getViewId("rsdk_user_pr_register_btn", activity));
        getCodeButton = view.findViewById(ResUtils.getViewId("rsdk_user_rp_code_get_code_btn", activity));
        helpImage = view.findViewById(ResUtils.getViewId("rsdk_user_need_help", activity));
        phoneIcon = view.findViewById(ResUtils.getViewId("rsdk_user_rp_phone_img", activity));
        codeIcon = view.findViewById(ResUtils.getViewId("rsdk_user_rp_code_img", activity));
        pwdIcon = view.findViewById(ResUtils.getViewId("rsdk_user_rp_pwd_img", activity));
        return view;
    }

    @Override
    protected void bindEvents() {
        // The presenter is told first, then the form is reset, so anything it sets on the inputs
        // during onViewReady is cleared by the lines below.
        presenter.onViewReady();

        helpImage.setVisibility(View.GONE);
        pwdEdit.getText().clear();
        codeEdit.getText().clear();
        pwdEdit.getText().clear();
        // IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor from covering the page when
        // the keyboard opens in landscape.
        phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        pwdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        pwdVisible = false;
        agreed = true;
        // Because onFinish posts to the handler, this reset runs on a later main-loop pass, not
        // inline.
        countDownTimer.onFinish();

        /** edittext及图标点击事件 */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage("login");
            }
        });

        // setRawInputType asks for a numeric keyboard without changing how the text is filtered,
        // so other characters can still be entered.
        phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_phone_select",activity));
                } else {
                    phoneIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_phone",activity));
                }
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_pwd_select",activity));
                } else {
                    pwdIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_pwd",activity));
                }
            }
        });

        codeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_verify_select",activity));
                } else {
                    codeIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_verify",activity));
                }
            }
        });

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CommonWebActivity, passing the error-page URL built from helpId under the
                // extra key "webUrl".
                Intent intent = new Intent();
                // helpId stays empty until loadHelpUrl gets an id. The icon only becomes visible
                // after a 200 reply.
                intent.putExtra("webUrl", UrlBuilder.buildUrl(activity, WebPageConfig.errorPageUrl,helpId));
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });

        seePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag; the branch below then applies the matching input type and eye
                // icon.
                if (pwdVisible) {
                    pwdVisible = false;
                } else {
                    pwdVisible = true;
                }

                if (pwdVisible == false) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seePwdButton.setImageResource(ResUtils.getDrawableId("rsdk_user_eyes_close",activity));
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seePwdButton.setImageResource(ResUtils.getDrawableId("rsdk_user_eyes_open",activity));
                }
                // Moves the cursor back to the end, since changing the input type can move it.
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });

        accountRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(activity, "reg_phone_button_account");
                pageManager.switchPage("account");
            }
        });

        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links set backTarget to "phone" so the agreement page's back button returns
                // here.
                AgreementPage.backTarget = "phone";
                pageManager.showPage("agreement");
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementPage.backTarget = "phone";
                pageManager.showPage("privacy_policy");
            }
        });


        // agreed was just set to true, so at bind time this always shows the ticked image.
        if (agreed) {
            agreeButton.setImageResource(ResUtils.getDrawableId("rsdk_user_agree_confirm_status",activity));
        } else {
            agreeButton.setImageResource(ResUtils.getDrawableId("rsdk_user_no_agree_status",activity));
        }
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResUtils.getDrawableId("rsdk_user_no_agree_status",activity));
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResUtils.getDrawableId("rsdk_user_agree_confirm_status",activity));
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; whitespace-only input trims to empty and gets the
                // toast, and the number format is left to the presenter.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                } else {
                    EventTracker.track(activity, "reg_phone_button_msn");
                    presenter.sendCode(phone);
                    dismissKeyboard();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order phone, code, password, then agreement, stopping at the first
                // miss; e.g. phone filled and code empty shows the SMS-code toast and records no
                // event. The password is trimmed, so leading and trailing spaces are not sent.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入短信验证码！");
                    return;
                }
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入您的密码！");
                    return;
                }

                if (agreed == false) {
                    showToast("请同意云帆用户协议及隐私政策！");
                } else {
                    // The submit event is recorded only after all four checks pass.
                    EventTracker.track(activity, "reg_phone_button_submit");
                    presenter.register(phone, code, pwd);
                    dismissKeyboard();
                }
            }
        });
    }

    /**
     * Called by the presenter once a code is sent; the button stays locked until the timer's
     * onFinish runs or bindEvents resets it.
     */
    @Override
    public void onCodeSent(String tips) {
        showToast(tips);
        /** 发送验证码计时按钮 */
        countDownTimer.start();
        getCodeButton.setBackgroundColor(Color.TRANSPARENT);
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(Color.parseColor("#4C8BF5"));
    }

    @Override
    public void onFailure(String error) {
        showToast(error);
    }

    @Override
    public void loadHelpUrl(String errorMsg){
        // Fetches only while the icon is hidden, so once a 200 reply has shown it, later calls do
        // nothing.
        if (View.GONE == helpImage.getVisibility()) {
            EventTracker.fetchHelpId(activity, new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    // The icon is shown on any 200 reply, even if data is empty, has no "id" or
                    // fails to parse. In those cases helpId keeps its old value. A non-200 reply
                    // or an error leaves the icon hidden, so the next call tries again.
                    if (200 == response.code) {
                        if (!TextUtils.isEmpty(response.data)) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response.data);
                                if(jsonObject.has("id")) {
                                    helpId = jsonObject.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        helpImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(int code, String error) {

                }
            });
        }
    }

    /**
     * Notifies the presenter, then cancels the timer; cancel does not run onFinish, so a locked
     * code button stays locked until the next bindEvents resets it.
     */
    public PhoneRegisterPage closeAndCleanUp(){
        presenter.onViewClosed();
        countDownTimer.cancel();
        return (PhoneRegisterPage)super.getPage();
    }

    @Override
    public void onSubmitSuccess(){
        // The base handling runs before the completion event is recorded.
        super.onSubmitSuccess();
        // Tracked only once the phone registration has gone through.
        EventTracker.track(activity, "reg_phone_button_submit_done");
    }

    @Override
    public void dispatchResult(String message){
        super.dispatchResult(message);
    }
}
