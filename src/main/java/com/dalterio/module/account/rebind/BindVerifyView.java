/*
 * Runs a three-step screen that confirms the current account with a code, binds or rebinds a new
 * email or phone, and then shows success. setupViews reads the static bindAction, bindType,
 * accountType and account to choose texts, icons and which presenter calls the click handlers
 * make. The presenter reports back through the BindView callbacks. These switch the visible panel
 * among verifyLayout, codeLayout and successLayout and call updateStep to move the step indicator.
 * The token from onVerifyPassed is kept in verifyToken and sent with the final bind or rebind
 * call. Two 60-second timers lock each get-code button after a send, and onDestroy and the confirm
 * button cancel both timers.
 */
package com.dalterio.module.account.rebind;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.floatwindow.contract.bind.BindPresenter;
import com.dalterio.module.floatwindow.contract.bind.BindView;
import com.dalterio.module.floatwindow.view.AccountHost;
import com.dalterio.module.floatwindow.presenter.BindPresenterImpl;
import com.dalterio.module.floatwindow.view.base.BaseBindView;
import com.dalterio.module.login.AccountStore;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.login.data.AccountCache;

/**
 * Uses the inherited context, host, showToast and showLoading, and implements BindView so the
 * presenter can call back into this screen.
 */
public class BindVerifyView extends BaseBindView implements BindView {
    /**
     * All four statics must be set before setupViews runs, because it calls equals on each of them
     * and a null would throw. A bindAction of "bind" selects the bind flow, and any other value selects
     * the rebind flow. For bindType and accountType, "email" selects email and any other value is
     * treated as phone.
     */
    public static String bindAction;
    public static String bindType;
    public static String accountType;
    /**
     * The current account's text; it is shown masked in step one and passed unmasked to
     * sendVerifyCode and checkVerifyCode.
     */
    public static String account;

    /**
     * Built in the constructor, attached at the start of setupViews and detached in onDestroy.
     */
    private BindPresenter presenter;
    private RelativeLayout headerBack;
    private TextView titleText;
    private LinearLayout processLayout;

    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView stepThreeText;
    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;
    private View stepOneView;
    private View stepTwoView;
    private TextView checkText;
    private TextView modifyText;
    private TextView successStepText;

    private LinearLayout verifyLayout;
    private TextView maskedVerifyText;
    private EditText verifyInput;
    private Button nextButton;
    private ImageView verifyIcon;
    private ImageView verifyTypeImage;
    private ImageButton clearVerifyButton;
    private Button getVerifyCodeButton;

    private LinearLayout codeLayout;
    private EditText accountInput;
    private EditText codeInput;
    private ImageView accountTypeImage;
    private ImageView codeIcon;
    private Button getCodeButton;
    private Button saveButton;
    private ImageButton clearAccountButton;
    private ImageButton clearCodeButton;

    private LinearLayout successLayout;
    private TextView successText;
    private Button confirmButton;

    /**
     * Set from accountInput when the get-code button is clicked; onBindCompleted writes this value
     * into the stored account when bindType is "phone".
     */
    private String newAccount;
    /**
     * Replaced by the token given to onVerifyPassed; bind and rebind send whatever value it holds
     * at the moment save is clicked.
     */
    private String verifyToken = "1";

    /**
     * Timer callbacks post through this handler so the buttons are only touched on the main
     * looper's thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs for 60000 ms and ticks every 1000 ms. onVerifyCodeSent starts it after disabling the
     * button, and only onFinish enables the button again.
     */
    private CountDownTimer verifyCountdown = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getVerifyCodeButton != null) {
                        // Integer division truncates the remaining time, so a tick at 45999 ms
                        // shows "45 S".
                        getVerifyCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getVerifyCodeButton != null) {
                        // Turns the button back on, resets its colour and restores the get-code
                        // label, undoing what onVerifyCodeSent changed.
                        getVerifyCodeButton.setEnabled(true);
                        getVerifyCodeButton.setTextColor(Color.parseColor("#666666"));
                        getVerifyCodeButton.setText(ResUtils.getString("rsdk_fw_get_verify_code", context));
                    }
                }
            });
        }
    };


    /**
     * Same 60-second lock as verifyCountdown, but for getCodeButton on the new-account panel; both
     * onCodeSent and onCodeResent start it.
     */
    private CountDownTimer codeCountdown = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike verifyCountdown there is no null check, so this depends on createView
                    // having bound getCodeButton before the timer is started.
                    getCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(Color.parseColor("#666666"));
                    getCodeButton.setText(ResUtils.getString("rsdk_fw_get_verify_code", context));
                }
            });
        }
    };

    public BindVerifyView(AccountHost accountHost) {
        super(accountHost);
        // The presenter gets this view as its callback target right after super returns; it is
        // only attached later in setupViews.
        setPresenter(new BindPresenterImpl(context, this));
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // The layout and every view id are looked up by resource name through ResUtils, and
        // inflating with a null parent returns the tree unattached.
        View view = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("rsdk_fw_as_change_bound_layout", context), null);
        headerBack = (RelativeLayout) view.findViewById(ResUtils.getViewId("rsdk_fw_header_back_rl", context));
        titleText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_header_title_tv", context));

        processLayout = (LinearLayout) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_process_ll", context));

        stepOneText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_step_one_tap_tv", context));
        stepTwoText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_step_two_tap_tv", context));
        stepThreeText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_step_three_tap_tv", context));
        stepOneLayout = (LinearLayout) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_step_one_process_ll", context));
        stepTwoLayout = (LinearLayout) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_step_two_process_ll", context));
        stepOneView = view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_step_one_process_view", context));
        stepTwoView = view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_step_two_process_view", context));
        checkText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_check_tv", context));
        modifyText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_modify_tv", context));
        successStepText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_b_success_tv", context));

        verifyLayout = (LinearLayout) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_ll", context));
        maskedVerifyText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_p_tv", context));
        verifyInput = (EditText) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_c_tv", context));
        nextButton = (Button) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_next_btn", context));
        verifyIcon = (ImageView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_c_img", context));
        verifyTypeImage = (ImageView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_type_img", context));
        clearVerifyButton = (ImageButton) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_clear_ibtn", context));
        getVerifyCodeButton = (Button) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_c_btn", context));

        codeLayout = (LinearLayout) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_c_ll", context));
        accountInput = (EditText) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_c_p_et", context));
        codeInput = (EditText) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_c_c_tv", context));
        accountTypeImage = (ImageView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_c_type_img", context));
        codeIcon = (ImageView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_c_c_img", context));
        getCodeButton = (Button) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_c_c_btn", context));
        saveButton = (Button) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_v_save_btn", context));
        clearAccountButton = (ImageButton) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_c_p_clear_ibtn", context));
        clearCodeButton = (ImageButton) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_c_c_clear_ibtn", context));

        successLayout = (LinearLayout) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_s_ll", context));
        successText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_s_tv", context));
        confirmButton = (Button) view.findViewById(ResUtils.getViewId("rsdk_fw_as_cb_s_confirm_btn", context));
        return view;
    }

    @Override
    protected void setupViews() {
        // Attaching first lets the presenter be ready before any click handler below can call it.
        presenter.attach();

        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this screen through the host, whichever step is showing.
                host.goBack(true);
            }
        });

        // The screen always opens on step one, so only the verification panel is visible.
        verifyLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);

        updateStep(1);

        // The clear buttons stay hidden until their field gains focus; the focus listeners below
        // show and hide them.
        clearVerifyButton.setVisibility(View.GONE);
        clearAccountButton.setVisibility(View.GONE);
        clearCodeButton.setVisibility(View.GONE);

        // setRawInputType asks for a numeric keyboard for both code fields.
        verifyInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Show the current account with its middle part masked
        if (accountType.equals("email")) {
            String maskedAccount = account;
            try {
                maskedAccount = account.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
            } catch (Exception e) {
                // On an exception maskedAccount keeps the unmasked value it was given just above.
                e.printStackTrace();
            }
            verifyTypeImage.setImageResource(ResUtils.getDrawableId("rsdk_fw_email", context));
            verifyInput.setHint("请输入验证码");
            maskedVerifyText.setText(maskedAccount);
        } else {
            String maskedAccount = account;
            try {
                // Needs eleven consecutive digits, so "13812345678" becomes "138****5678"; a
                // shorter number does not match and is shown as is.
                maskedAccount = account.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            verifyTypeImage.setImageResource(ResUtils.getDrawableId("rsdk_fw_phone", context));
            verifyInput.setHint("请输入验证码");
            maskedVerifyText.setText(maskedAccount);
        }

        // Titles and success text follow bindAction and bindType, which is the type of the new account.
        // The masked line above follows accountType, which is the type of the current account, and
        // the two may differ.
        if (bindAction.equals("bind")) {
            if (bindType.equals("email")) {
                titleText.setText(ResUtils.getString("rsdk_fw_bind_email", context));
                modifyText.setText(ResUtils.getString("rsdk_fw_bind_email", context));
                // Binding uses one shared success text, while rebinding picks a separate success
                // text for email and for phone.
                successText.setText(ResUtils.getString("rsdk_fw_bound_success", context));
            } else {
                titleText.setText(ResUtils.getString("rsdk_fw_bind_phone", context));
                modifyText.setText(ResUtils.getString("rsdk_fw_bind_phone", context));
                successText.setText(ResUtils.getString("rsdk_fw_bound_success", context));
            }
        } else {
            if (bindType.equals("email")) {
                titleText.setText(ResUtils.getString("rsdk_fw_change_bound_email", context));
                modifyText.setText(ResUtils.getString("rsdk_fw_change_bound_email", context));
                successText.setText(ResUtils.getString("rsdk_fw_email_change_bound_success", context));
            } else {
                titleText.setText(ResUtils.getString("rsdk_fw_change_bound_phone", context));
                modifyText.setText(ResUtils.getString("rsdk_fw_change_bound_phone", context));
                successText.setText(ResUtils.getString("rsdk_fw_phone_change_bound_success", context));
            }
        }


        // The new-account panel follows bindType, not accountType, because it asks for the account
        // being bound.
        if (bindType.equals("email")) {
            verifyIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify", context));
            accountTypeImage.setImageResource(ResUtils.getDrawableId("rsdk_fw_email", context));
            codeIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify", context));
            accountInput.setHint("请输入邮箱地址");
            codeInput.setHint("请输入验证码");
            // An email field uses a text keyboard with the URI variation, and a phone field gets a
            // numeric raw input type instead.
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        } else {
            verifyIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify", context));
            accountTypeImage.setImageResource(ResUtils.getDrawableId("rsdk_fw_phone", context));
            codeIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify", context));
            accountInput.setHint("请输入手机号");
            codeInput.setHint("请输入验证码");
            accountInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        clearVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyInput.getText().clear();
            }
        });

        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.getText().clear();
            }
        });

        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.getText().clear();
            }
        });

        // Focus swaps the code icon between its selected and plain drawables and shows the clear
        // button only while the field is focused.
        verifyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify_select", context));
                    clearVerifyButton.setVisibility(View.VISIBLE);
                } else {
                    verifyIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify", context));
                    clearVerifyButton.setVisibility(View.GONE);
                }
            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                    // The icon is chosen from bindType again on every focus change so it matches
                    // the icon set for this field in setupViews.
                    if (bindType.equals("email")) {
                        accountTypeImage.setImageResource(ResUtils.getDrawableId("rsdk_fw_email_select", context));
                    } else {
                        accountTypeImage.setImageResource(ResUtils.getDrawableId("rsdk_fw_phone_select", context));
                    }
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                    if (bindType.equals("email")) {
                        accountTypeImage.setImageResource(ResUtils.getDrawableId("rsdk_fw_email", context));
                    } else {
                        accountTypeImage.setImageResource(ResUtils.getDrawableId("rsdk_fw_phone", context));
                    }
                }
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify_select", context));
                    clearCodeButton.setVisibility(View.VISIBLE);
                } else {
                    codeIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify", context));
                    clearCodeButton.setVisibility(View.GONE);
                }
            }
        });

        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is requested for the current account. The countdown does not start
                // here, only when onVerifyCodeSent arrives, so the button stays enabled until
                // then.
                presenter.sendVerifyCode(account, accountType);
                showLoading();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, and an empty code stops with a toast before the presenter
                // is called.
                String verifyCode = verifyInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast("请输入您的验证码！");
                    return;
                }
                presenter.checkVerifyCode(account, verifyCode, accountType);
                showLoading();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigns the field, not a local, so onBindCompleted can later save this value; an
                // empty entry shows a hint that fits bindType and sends nothing.
                newAccount = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(newAccount)) {
                    if (bindType.equals("email")) {
                        showToast("请输入您的邮箱地址！");
                    } else {
                        showToast("请输入您的手机号！");
                    }
                    return;
                }
                // Any bindAction other than "bind" sends a rebind code, following the same rule as
                // the titles.
                if (bindAction.equals("bind")) {
                    presenter.sendBindCode(newAccount, bindType);
                } else {
                    presenter.sendRebindCode(newAccount, bindType);
                }
                showLoading();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the account into a local for this call. Both fields must be non-empty
                // before anything is sent.
                String newAccount = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(newAccount)) {
                    if (bindType.equals("email")) {
                        showToast("请输入您的邮箱地址！");
                    } else {
                        showToast("请输入您的手机号！");
                    }
                    return;
                }
                String verifyCode = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast("请输入您的验证码！");
                    return;
                }
                // verifyToken is sent along, so this relies on onVerifyPassed having run during
                // step one.
                if (bindAction.equals("bind")) {
                    presenter.bind(newAccount, verifyCode, verifyToken, bindType);
                } else {
                    presenter.rebind(newAccount, verifyCode, verifyToken, bindType);
                }
                showLoading();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both timers are cancelled before leaving so no pending tick posts work to this
                // screen's buttons afterwards.
                if (verifyCountdown != null) {
                    verifyCountdown.cancel();
                }
                if (codeCountdown != null) {
                    codeCountdown.cancel();
                }
                host.goBack(true);
            }
        });
    }

    @Override
    public void onVerifyCodeSent(String message) {
        showToast(message);
        getVerifyCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        getVerifyCodeButton.setEnabled(false);
        verifyCountdown.start();
    }

    @Override
    public void onCodeSent(String message) {
        showToast(message);
        getCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        getCodeButton.setEnabled(false);
        codeCountdown.start();
    }

    @Override
    public void onCodeResent(String message) {
        showToast(message);
        getCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        getCodeButton.setEnabled(false);
        codeCountdown.start();
    }

    @Override
    public void onVerifyPassed(String token, String message) {
        verifyToken = token;
        showToast(message);

        verifyLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);

        updateStep(2);
    }

    @Override
    public void onBindSucceeded(String message) {
        showToast(message);

        verifyLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);

        updateStep(3);
    }

    @Override
    public void onBindCompleted(String message) {
        showToast(message);

        verifyLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);

        updateStep(3);

        ((AccountHost) host).bindChanged = true;

        // A new phone number also becomes the stored account's phone
        if ("phone".equals(bindType)) {
            // If no stored account is loaded, neither the cache nor the store is changed.
            AccountInfo accountInfo = AccountStore.loadAccount(context);
            if (accountInfo != null) {
                accountInfo.setPhone(newAccount);
                // The new number is put both in AccountCache.mobile and in the saved record, so
                // later reads from either source agree.
                AccountCache.mobile = newAccount;
                AccountStore.saveAccount(context, accountInfo);
            }
        }
    }

    @Override
    public void onFailure(String error, String message) {
        showToast(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
        verifyCountdown.cancel();
        codeCountdown.cancel();
    }

    // Highlights the current step of the three-step flow
    private void updateStep(int step) {
        // Step circles use dp sizes converted to pixels: 18 and 23 dp in portrait, 13 and 15 dp in
        // any other orientation, with the larger size marking the current step.
        int normal;
        int large;
        // Orientation is read each time, so a call after rotation picks the size pair for the new
        // orientation.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            normal = DensityUtils.dip2px(context, 18.0F);
            large = DensityUtils.dip2px(context, 23.0F);
        } else {
            normal = DensityUtils.dip2px(context, 13.0F);
            large = DensityUtils.dip2px(context, 15.0F);
        }
        // Step one: only the first circle is large and selected, only the first label is in the
        // highlight colour, and only stepOneLayout is visible among the connector views.
        if (step == 1) {
            stepOneText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_select_bg", context));
            ViewGroup.LayoutParams stepOneLp = stepOneText.getLayoutParams();
            stepOneLp.height = large;
            stepOneLp.width = large;

            stepTwoText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_normal_bg", context));
            ViewGroup.LayoutParams stepTwoLp = stepTwoText.getLayoutParams();
            stepTwoLp.height = normal;
            stepTwoLp.width = normal;

            stepThreeText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_normal_bg", context));
            ViewGroup.LayoutParams stepThreeLp = stepThreeText.getLayoutParams();
            stepThreeLp.height = normal;
            stepThreeLp.width = normal;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#999999"));
            successStepText.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.VISIBLE);
            stepOneView.setVisibility(View.GONE);
            stepTwoLayout.setVisibility(View.GONE);
            stepTwoView.setVisibility(View.GONE);
        } else if (step == 2) {
            stepOneText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_select_bg", context));
            ViewGroup.LayoutParams stepOneLp = stepOneText.getLayoutParams();
            stepOneLp.height = normal;
            stepOneLp.width = normal;

            stepTwoText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_select_bg", context));
            ViewGroup.LayoutParams stepTwoLp = stepTwoText.getLayoutParams();
            stepTwoLp.height = large;
            stepTwoLp.width = large;

            stepThreeText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_normal_bg", context));
            ViewGroup.LayoutParams stepThreeLp = stepThreeText.getLayoutParams();
            stepThreeLp.height = normal;
            stepThreeLp.width = normal;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successStepText.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneView.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.VISIBLE);
            stepTwoView.setVisibility(View.GONE);
        } else if (step == 3) {
            stepOneText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_select_bg", context));
            ViewGroup.LayoutParams stepOneLp = stepOneText.getLayoutParams();
            stepOneLp.height = normal;
            stepOneLp.width = normal;

            stepTwoText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_select_bg", context));
            ViewGroup.LayoutParams stepTwoLp = stepTwoText.getLayoutParams();
            stepTwoLp.height = normal;
            stepTwoLp.width = normal;

            stepThreeText.setBackgroundResource(ResUtils.getDrawableId("rsdk_fw_as_process_select_bg", context));
            ViewGroup.LayoutParams stepThreeLp = stepThreeText.getLayoutParams();
            stepThreeLp.height = large;
            stepThreeLp.width = large;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successStepText.setTextColor(Color.parseColor("#D61318"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneView.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.GONE);
            stepTwoView.setVisibility(View.VISIBLE);
        }
        // The layout params above were changed in place rather than through setLayoutParams, so
        // this request makes the new sizes take effect; for a step other than 1 to 3 nothing was
        // changed and only this call runs.
        processLayout.requestLayout();
    }
}
