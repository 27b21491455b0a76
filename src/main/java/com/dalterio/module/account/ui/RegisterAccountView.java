/*
 * Runs the page for registering by account name and password, and passes the work to a
 * RegisterContract presenter through the RegisterContract.View callbacks. createView inflates the
 * layout and caches every widget. bindListeners resets the form each time it runs: it clears both
 * fields, makes the password visible, ticks the agreement and hides the help icon. It then wires
 * every handler, with presenter.onShow called before the reset and presenter.onCreate called after
 * it. The register button checks the input locally and then calls presenter.submitRegister. The
 * presenter calls back into fillAccount, showError, loadHelpUrl and onSubmitSuccess. The source
 * string picks which tracking event names are used and which page the agreement screens return to.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.dalterio.framework.utils.PasswordUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.contract.RegisterContract;
import com.dalterio.module.login.presenter.RegisterAccountPresenter;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.track.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountView extends BasePage implements RegisterContract.View {

    private ImageButton backButton;
    private ImageButton clearButton;
    private ImageButton passwordToggleButton;
    private ImageButton agreeButton;
    private TextView agreementText;
    private TextView privacyPolicyText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private Button phoneRegisterButton;
    private ImageView helpImage;
    private ImageView nameImage;
    private ImageView passwordImage;
    /**
     * Stays empty when the two-argument constructor is used. The value "default_account" switches
     * every tracking event to its "_default_" variant, and any non-empty value is stored as the
     * agreement pages' back target.
     */
    private String source = "";
    /**
     * Must match the input type on passwordEdit: true goes with
     * TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and false with TYPE_TEXT_VARIATION_PASSWORD.
     * bindListeners resets the flag and the type together.
     */
    private boolean passwordVisible = true;//密码是否显示
    /**
     * Gates registration: the register click stops with a message while this is false.
     * bindListeners resets it to true.
     */
    private boolean agreed = true;
    /**
     * Set from the "id" field of the help-info response in loadHelpUrl and passed into the help
     * page URL. It stays at its earlier value, initially empty, if a response has no id or fails
     * to parse.
     */
    private String helpId = "";

    private RegisterContract.Presenter presenter;

    public RegisterAccountView(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);

        // The presenter is given this view so it can call back into the RegisterContract.View
        // methods below.
        setPresenter(new RegisterAccountPresenter(this));
    }

    public RegisterAccountView(Activity activity, LoginPageManager pageManager, String source) {
        super(activity, pageManager);
        this.source = source;
        setPresenter(new RegisterAccountPresenter(this));
    }

    public void setPresenter(RegisterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(ResUtils.getLayout("rsdk_user_register_account_layout", activity), null);

        backButton = (ImageButton) rootView.findViewById(ResUtils.getId("rsdk_user_ra_back_btn", activity));
        clearButton = (ImageButton) rootView.findViewById(ResUtils.getId("rsdk_user_ra_name_clear_ibtn", activity));
        passwordToggleButton = (ImageButton) rootView.findViewById(ResUtils.getId("rsdk_user_ra_pwd_see_pwd_ibtn", activity));
        agreeButton = (ImageButton) rootView.findViewById(ResUtils.getId("rsdk_user_ra_agree_ibtn", activity));
        accountEdit = (EditText) rootView.findViewById(ResUtils.getId("rsdk_user_ra_name_et", activity));
        passwordEdit = (EditText) rootView.findViewById(ResUtils.getId("rsdk_user_ra_pwd_et", activity));
        registerButton = (Button) rootView.findViewById(ResUtils.getId("rsdk_user_ra_register_btn", activity));
        phoneRegisterButton = (Button) rootView.findViewById(ResUtils.getId("rsdk_user_pa_register_btn", activity));
        agreementText = (TextView) rootView.findViewById(ResUtils.getId("rsdk_user_ra_agree_btn", activity));
        privacyPolicyText = (TextView) rootView.findViewById(ResUtils.getId("rsdk_user_ra_agree_privacy_policy_btn", activity));
        helpImage = (ImageView) rootView.findViewById(ResUtils.getId("rsdk_user_need_help", activity));
        nameImage = (ImageView) rootView.findViewById(ResUtils.getId("rsdk_user_ra_name_img", activity));
        passwordImage = (ImageView) rootView.findViewById(ResUtils.getId("rsdk_user_ra_pwd_img", activity));

        return rootView;
    }

    @Override
    protected void bindListeners() {
        // onShow runs before the fields are cleared below, so any text the presenter set
        // synchronously here would be wiped. Text set during onCreate at the end survives.
        presenter.onShow();

        // Hiding the icon re-arms loadHelpUrl, which only requests help info while the icon is
        // GONE.
        helpImage.setVisibility(View.GONE);

        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        accountEdit.getText().clear();
        passwordEdit.getText().clear();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing the page with its full-screen
        // edit box, for example in landscape.
        accountEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        //密码显示
        passwordVisible = true;
        agreed = true;
        // Matches passwordVisible = true above; the toggle handler later flips the flag and this
        // input type together.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        //设置密码图片
        passwordToggleButton.setImageResource(ResUtils.getDrawable("rsdk_user_eyes_open", this.activity));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage("login");
            }
        });

        // 输入名焦点
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameImage.setImageResource(ResUtils.getDrawable("rsdk_user_people_select", activity));
                } else {
                    nameImage.setImageResource(ResUtils.getDrawable("rsdk_user_people", activity));
                }
            }
        });
        // 输入密码焦点
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordImage.setImageResource(ResUtils.getDrawable("rsdk_user_pwd_select", activity));
                } else {
                    passwordImage.setImageResource(ResUtils.getDrawable("rsdk_user_pwd", activity));
                }
            }
        });

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The help page URL is built from the error page address plus helpId, which may
                // still be empty if no id has been received.
                intent.putExtra("webUrl", UrlBuilder.build(activity, WebPageConfig.errorPageUrl, helpId));
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });
        //密码显示
        passwordToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag first and then applies the state. Starting from visible (true),
                // the first click sets it to false, switches to the masked password type and shows
                // the closed-eye icon; the second click restores the visible type and the open-eye
                // icon.
                if (passwordVisible) {
                    passwordVisible = false;

                } else {
                    passwordVisible = true;
                }
                if (!passwordVisible) {
                    //隐藏
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    //设置密码图片
                    passwordToggleButton.setImageResource(ResUtils.getDrawable("rsdk_user_eyes_close", activity));
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    //显示
                    passwordToggleButton.setImageResource(ResUtils.getDrawable("rsdk_user_eyes_open", activity));
                }
                // Puts the cursor back at the end of the text after the input type changes.
                passwordEdit.setSelection(passwordEdit.getText().length());

            }
        });
        // agreed was set to true a few lines above, so this always shows the confirmed icon when
        // the page is bound.
        if (agreed) {
            agreeButton.setImageResource(ResUtils.getDrawable("rsdk_user_agree_confirm_status", activity));
        } else {
            agreeButton.setImageResource(ResUtils.getDrawable("rsdk_user_no_agree_status", activity));
        }
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and its icon together, so the image always shows the state the
                // register click will check.
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResUtils.getDrawable("rsdk_user_no_agree_status", activity));
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResUtils.getDrawable("rsdk_user_agree_confirm_status", activity));
                }
            }
        });


        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remember which page opened the agreement
                AgreementPage.backTarget = source.isEmpty() ? "account" : source;
                pageManager.showPage("agreement");
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementPage.backTarget = source.isEmpty() ? "account" : source;
                pageManager.showPage("privacy_policy");
            }
        });
        //手机注册
        phoneRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tracking event name depends on source; the page switch below happens
                // either way.
                if (source.equals("default_account")) {
                    EventTracker.track(activity, "reg_account_default_button_phone");
                } else {
                    EventTracker.track(activity, "reg_account_button_phone");
                }
                pageManager.switchPage("phone");
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.getText().clear();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty. The
                // checks run in the order account, password, agreement, and the first one that
                // fails shows its message and returns without contacting the presenter.
                String account = accountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showMessage("请输入用户名！");
                    return;
                }
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showMessage("");
                    return;
                }
                if (!agreed) {
                    showMessage("请同意示例用户协议及隐私政策！");
                    return;
                }
                if (source.equals("default_account")) {
                    EventTracker.track(activity, "reg_account_default_button_submit");
                } else {
                    EventTracker.track(activity, "reg_account_button_submit");
                }
                // The presenter receives the trimmed values; the keyboard is hidden after
                // submitting.
                presenter.submitRegister(account, password);
                hideKeyboard();
            }
        });

        // Runs after every listener and the reset form are in place.
        presenter.onCreate();
        hideKeyboard();
    }

    @Override
    public void fillAccount(String account) {
        accountEdit.setText(account);
        accountEdit.setSelection(accountEdit.getText().length());
        clearErrorState();

        // 密码
        try {
            // If generation throws, the stack trace is printed and the password field keeps
            // whatever it held, which is empty right after bindListeners.
            passwordEdit.setText(PasswordUtils.generatePassword(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String message) {
        showMessage(message);
    }

    @Override
    public void loadHelpUrl(String errorMsg) {
        // Requests help info only while the icon is hidden. Once a request succeeds and shows the
        // icon, later errors reuse the stored helpId until bindListeners hides the icon again.
        if (View.GONE == helpImage.getVisibility()) {
            EventTracker.requestHelpInfo(activity, new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    // The icon becomes visible on any 200 response, even when data is empty or the
                    // JSON fails to parse; in those cases the previous helpId is kept. onError
                    // leaves the icon hidden, so the next call tries again.
                    if (200 == response.code) {
                        if (!TextUtils.isEmpty(response.data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.data);

                                if (jsonObject.has("id")) {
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
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * Tells the presenter the page is hidden and returns the base class's getThis result cast to
     * this type.
     */
    public RegisterAccountView destroyPage() {
        presenter.onHide();
        return (RegisterAccountView) super.getThis();
    }

    @Override
    public Object getThis() {
        return destroyPage();
    }

    @Override
    public void onSubmitSuccess() {
        // The base success handling runs before the "_done" tracking event is sent.
        super.onSubmitSuccess();
        if (source.equals("default_account")) {
            EventTracker.track(activity, "reg_account_default_button_submit_done");
        } else {
            EventTracker.track(activity, "reg_account_button_submit_done");
        }
    }

    @Override
    public void onSubmitFailed(String errorMsg) {
        super.onSubmitFailed(errorMsg);
    }
}
