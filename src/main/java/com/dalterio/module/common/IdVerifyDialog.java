/*
 * Shows a real-name verification dialog: the user enters a name and an ID number and accepts the
 * agreement, then the form is submitted through RealNameApi. When AccountCache.verifyType is "2",
 * a phone number and SMS code are also required, and a code is sent only after
 * RealNameApi.checkIdentity accepts the entered details. setUiBeforeShow wires views that
 * onCreateView looked up, so onCreateView has to have run first. The result reaches the caller
 * through VerifyCallback.onClosed, or through OnVerifyListener, which the second constructor
 * adapts using the shared verified flag. A 60-second CountDownTimer locks the send-code button
 * between requests, and an embedded web view with a JavaScript bridge can cover the form, with
 * back returning to it.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.JsonUtil;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.common.api.RealNameApi;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.floatwindow.api.UserApi;
import com.dalterio.module.track.EventTracker;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.login.data.AccountCache;
import com.dalterio.module.online.OnLineService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class IdVerifyDialog extends BaseDialog<IdVerifyDialog> {

    /**
     * Name under which VerifyWebBridge is registered on the web view; page scripts reach the
     * bridge's methods through this global name.
     */
    private static final String WEB_INTERFACE_NAME = "LorveRenWeb";
    /**
     * When true, back cannot cancel the dialog, and the header shows the switch-account button in
     * place of the close button.
     */
    private boolean forced = false;//是否强制，默认是弹出可取消的框
    /**
     * Gets onClosed from the close button, from a back-key cancel and from a successful submit
     * that is not followed by a login denial. Dismissals from switch account or the web bridge do
     * not call it.
     */
    private VerifyCallback callback;

    /**
     * The caller supplies its own VerifyCallback; every call site checks it for null before use.
     */
    public IdVerifyDialog(Context context, boolean forced, VerifyCallback callback) {
        super(context, true);
        this.forced = forced;
        this.callback = callback;
    }

    /** The adapter's form: success and cancel are told apart by whether a submit succeeded. */
    public IdVerifyDialog(Context context, boolean forced, final OnVerifyListener listener) {
        super(context, true);
        this.forced = forced;
        // The adapter reads verified when onClosed fires, not when the adapter is built. So a
        // close before any successful submit reports cancel, and a close after one reports
        // success.
        this.callback = new VerifyCallback() {
            @Override
            public void onClosed() {
                if (verified) {
                    listener.onVerifySuccess();
                } else {
                    listener.onVerifyCancel();
                }
            }
        };
    }

    /**
     * Set to true only in submitVerification's success callback and never reset, so after the
     * server accepts the form the adapter's listener reports success.
     */
    private boolean verified;

    private RelativeLayout contentLayout;

    private ImageButton closeButton;
    private ImageButton switchAccountButton;

    private EditText nameInput;
    private ImageView nameIcon;
    private ImageButton nameClearButton;
    private ImageView nameErrorIcon;
    private TextView nameErrorArrow;
    private TextView nameErrorText;

    private EditText idInput;
    private ImageView idIcon;
    private ImageButton idClearButton;
    private ImageView idErrorIcon;
    private TextView idErrorArrow;
    private TextView idErrorText;

    private Button verifyButton;
    private RelativeLayout phoneLayout;
    private EditText phoneInput;
    private ImageView phoneIcon;
    private ImageButton phoneClearButton;
    private RelativeLayout authCodeLayout;
    private EditText authCodeInput;
    private ImageView authCodeIcon;
    private Button sendCodeButton;

    private ImageButton agreeCheckBox;
    private TextView userAgreementView;
    private TextView privacyPolicyView;

    private FrameLayout webContainer;
    private SdkWebViewHolder webViewHolder;
    private LinearLayout webLayout;
    private RelativeLayout headerBackLayout;
    private TextView titleView;

    @Override
    public View onCreateView() {

        // The layout and every view id are resolved by resource name through ResUtils at runtime,
        // so renaming a layout or id in the resources means updating the matching string here.
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_common_id_verify_layout", mContext), null);

        contentLayout = (RelativeLayout) view.findViewById(ResUtils.getId("rsdk_common_iv_content_rl", mContext));

        closeButton = (ImageButton) view.findViewById(ResUtils.getId("rsdk_common_iv_title_close", mContext));
        switchAccountButton = (ImageButton) view.findViewById(ResUtils.getId("rsdk_common_iv_switch_account", mContext));

        nameInput = view.findViewById(ResUtils.getId("rsdk_common_vi_name_input_et", mContext));
        nameIcon = view.findViewById(ResUtils.getId("rsdk_common_vi_name_icon_img", mContext));
        nameClearButton = view.findViewById(ResUtils.getId("rsdk_common_vi_name_clear_ibtn", mContext));
        nameErrorIcon = view.findViewById(ResUtils.getId("rsdk_common_vi_name_error_img", mContext));
        nameErrorArrow = view.findViewById(ResUtils.getId("rsdk_common_vi_name_error_wye_tv", mContext));
        nameErrorText = view.findViewById(ResUtils.getId("rsdk_common_vi_name_error_tv", mContext));

        idInput = view.findViewById(ResUtils.getId("rsdk_common_vi_id_input_et", mContext));
        idIcon = view.findViewById(ResUtils.getId("rsdk_common_vi_id_icon_img", mContext));
        idClearButton = view.findViewById(ResUtils.getId("rsdk_common_vi_id_clear_ibtn", mContext));
        idErrorIcon = view.findViewById(ResUtils.getId("rsdk_common_vi_id_error_img", mContext));
        idErrorArrow = view.findViewById(ResUtils.getId("rsdk_common_vi_id_error_wye_tv", mContext));
        idErrorText = view.findViewById(ResUtils.getId("rsdk_common_vi_id_error_tv", mContext));

        verifyButton = (Button) view.findViewById(ResUtils.getId("rsdk_common_vi_verify_now_btn", mContext));

        phoneLayout = view.findViewById(ResUtils.getId("rsdk_common_vi_phone_rl", mContext));
        phoneInput = view.findViewById(ResUtils.getId("rsdk_common_vi_phone_input_et", mContext));
        phoneClearButton = view.findViewById(ResUtils.getId("rsdk_common_vi_phone_clear_ibtn", mContext));
        phoneIcon = view.findViewById(ResUtils.getId("rsdk_common_vi_phone_icon_img", mContext));

        authCodeLayout = view.findViewById(ResUtils.getId("rsdk_common_vi_authcode_rl", mContext));
        authCodeInput = view.findViewById(ResUtils.getId("rsdk_common_vi_authcode_input_et", mContext));
        sendCodeButton = view.findViewById(ResUtils.getId("rsdk_fw_authcode_btn", mContext));
        authCodeIcon = view.findViewById(ResUtils.getId("rsdk_common_vi_authcode_icon_img", mContext));

        agreeCheckBox = (ImageButton) view.findViewById(ResUtils.getId("rsdk_common_vi_ra_agree_ibtn", mContext));
        userAgreementView = (TextView) view.findViewById(ResUtils.getId("rsdk_common_vi_ra_agree_btn", mContext));
        privacyPolicyView = (TextView) view.findViewById(ResUtils.getId("rsdk_common_vi_ra_agree_privacy_policy_btn", mContext));
        userAgreementView.setEnabled(true);
        privacyPolicyView.setEnabled(true);
        webContainer = view.findViewById(ResUtils.getId("rsdk_common_web_nofullscreen_wd_content_fl", mContext));
        webLayout = (LinearLayout) view.findViewById(ResUtils.getId("rsdk_common_web_nofullscreen_ll", mContext));
        headerBackLayout = (RelativeLayout) view.findViewById(ResUtils.getId("rsdk_common_web_nofullscreen_header_back_rl", mContext));
        titleView = (TextView) view.findViewById(ResUtils.getId("rsdk_common_web_nofullscreen_header_title_tv", mContext));
        // Outside touches never close the dialog, and back-key cancel is allowed only in
        // non-forced mode. The listener below forwards such a cancel to callback.onClosed.
        setCanceledOnTouchOutside(false);
        if (forced) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onClosed();
                }
            }
        });
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the embedded web layout is visible, back swaps to the form and consumes the event,
        // so the dialog is not cancelled. Otherwise the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webLayout.getVisibility() == View.VISIBLE) {//网页显示时隐藏网页
                contentLayout.setVisibility(View.VISIBLE);
                webLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached from the close and switch-account buttons, a successful submit, and the web bridge's
     * enClose and goBack.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling after dismiss stops a running countdown from updating the code button once
        // the dialog is gone. onFinish puts the button back, so a later show can send a code.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    @Override
    public void setUiBeforeShow() {
        // Builds a fresh web view holder, fills the container with it, then registers
        // VerifyWebBridge under WEB_INTERFACE_NAME so page scripts can close the dialog or move
        // through its history.
        webViewHolder = new SdkWebViewHolder(mContext, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webViewHolder.getHolderView(), layoutParams);

        VerifyWebBridge verifyWebBridge = new VerifyWebBridge(mContext);
        webViewHolder.setWebJSObj(WEB_INTERFACE_NAME, verifyWebBridge);

        // Forced mode swaps the close button for switch account, so the header offers ending the
        // login instead of closing.
        if (forced) {
            switchAccountButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            switchAccountButton.setVisibility(View.GONE);
        }
        // The checkbox image mirrors agreed, which starts false for each new dialog. The click
        // handler flips the flag and the image together so they stay in step.
        if (agreed) {
            agreeCheckBox.setImageResource(ResUtils.getDrawableId("rsdk_user_agree_confirm_status", mContext));
        } else {
            agreeCheckBox.setImageResource(ResUtils.getDrawableId("rsdk_user_no_agree_status", mContext));
        }
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed) {
                    agreed = false;
                    agreeCheckBox.setImageResource(ResUtils.getDrawableId("rsdk_user_no_agree_status", mContext));
                } else {
                    agreed = true;
                    agreeCheckBox.setImageResource(ResUtils.getDrawableId("rsdk_user_agree_confirm_status", mContext));
                }
            }
        });
        // The agreement and privacy links open WebPageConfig URLs through BrowserUtils, not in the
        // embedded web view.
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openUrl(mContext, WebPageConfig.userAgreementUrl);
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openUrl(mContext, WebPageConfig.privateProtocolUrl);
            }
        });
        // Header back does the same as the back key: hide the web layout and show the form again.
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setVisibility(View.VISIBLE);
                webLayout.setVisibility(View.GONE);
            }
        });
        // Close reports through the callback before dismissing. With the adapter constructor this
        // becomes onVerifyCancel unless a submit has already succeeded.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(mContext, "ball_real_button_close");
                if (callback != null) {
                    callback.onClosed();
                }
                dismiss();
            }
        });
        // Switch account dismisses without calling the callback, then ends the login through
        // UserManager.
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(mContext, "ball_real_button_logout");
                dismiss();
                UserManager.getInstance().finishLogin();
            }
        });
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // The field is cleared before the watcher below is attached, so clearing does not run the
        // button-enable logic.
        nameInput.getText().clear();
        // A focus change hides any server error on the name field and switches the icon and clear
        // button between the selected and idle states.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorArrow.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    nameIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_user_select", mContext));
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_user", mContext));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Submit stays disabled until every required field has at least one character:
                // name and ID normally, plus phone and code when verifyType is "2". Length counts
                // raw text, so a field holding only spaces enables the button, and the click
                // handler's trim check then shows a toast.
                if (!AccountCache.verifyType.equals("2")) {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0) {
                        verifyButton.setEnabled(true);
                    } else {
                        verifyButton.setEnabled(false);
                    }
                } else {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0 && authCodeInput.getText().length() != 0) {
                        verifyButton.setEnabled(true);
                    } else {
                        verifyButton.setEnabled(false);
                    }
                }
                // Any edit, including one that empties the field, shows the clear button and hides
                // the inline error left by a failed submit.
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorArrow.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The error views and clear button start hidden; only submitVerification's error path
        // reveals the error icon, arrow and text.
        nameClearButton.setVisibility(View.GONE);
        nameErrorIcon.setVisibility(View.GONE);
        nameErrorArrow.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.getText().clear();
                nameInput.requestFocus();
            }
        });
        // Tapping the error icon discards the rejected name, refocuses the field and restores the
        // normal clear-button state.
        nameErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.getText().clear();
                nameInput.requestFocus();
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorArrow.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }
        });


        idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        idInput.getText().clear();
        // Same focus handling as the name field, applied to the ID number with its own icons.
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                idErrorIcon.setVisibility(View.GONE);
                idErrorArrow.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    idIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify_id_select", mContext));
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify_id", mContext));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        // Same enable rule as the name watcher. Both copies must stay in step, because an edit to
        // either field can decide the button state.
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!AccountCache.verifyType.equals("2")) {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0) {
                        verifyButton.setEnabled(true);
                    } else {
                        verifyButton.setEnabled(false);
                    }
                } else {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0 && authCodeInput.getText().length() != 0) {
                        verifyButton.setEnabled(true);
                    } else {
                        verifyButton.setEnabled(false);
                    }
                }
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorArrow.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        idClearButton.setVisibility(View.GONE);
        idErrorIcon.setVisibility(View.GONE);
        idErrorArrow.setVisibility(View.GONE);
        idErrorText.setVisibility(View.GONE);
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.getText().clear();
                idInput.requestFocus();
            }
        });
        // Tapping the ID error icon clears the rejected number and returns the field to its
        // editing state.
        idErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.getText().clear();
                idInput.requestFocus();
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorArrow.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }
        });
        // Checks run in order: name, ID, agreement, then phone and code for verifyType "2". The
        // first failure shows a toast and returns before anything is sent. Values are trimmed, so
        // "  " counts as empty.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入您的姓名！");
                    return;
                }
                String id = idInput.getText().toString().trim();
                if (TextUtils.isEmpty(id)) {
                    showToast("请输入您的身份证号！");
                    return;
                }
                if (!agreed) {
                    showToast("请同意用户协议及隐私政策！");
                    return;
                }

                // Only verifyType "2" sends a phone number and code; other types pass null for
                // both.
                if (AccountCache.verifyType.equals("2")) {
                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入您的手机！");
                        return;
                    }
                    String code = authCodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToast("请输入您的手机验证码！");
                        return;
                    }
                    submitVerification(name, id, AccountCache.verifyType, phone, code);
                } else {
                    submitVerification(name, id, AccountCache.verifyType, null, null);
                }

                // Tracked right after the request is issued, before its asynchronous result is
                // known, so it counts attempts rather than successes.
                EventTracker.trackEvent(mContext, "ball_real_button_submit");
            }
        });
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its fullscreen extract
        // editor, so the dialog stays visible while typing, notably in landscape.
        nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        idInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // The phone and code rows are hidden by default and are shown, with their listeners
        // attached, only when verifyType is "2".
        phoneLayout.setVisibility(View.GONE);
        authCodeLayout.setVisibility(View.GONE);
        if (AccountCache.verifyType.equals("2")) {
            phoneLayout.setVisibility(View.VISIBLE);
            authCodeLayout.setVisibility(View.VISIBLE);

            // setRawInputType requests a numeric keyboard without changing the field's key
            // listener.
            phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInput.getText().clear();
            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        phoneIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_phone_select", mContext));
                        phoneClearButton.setVisibility(View.VISIBLE);
                    } else {
                        phoneIcon.setImageResource(ResUtils.getDrawableId("rsdk_user_phone", mContext));
                        phoneClearButton.setVisibility(View.GONE);
                    }
                }
            });
            // The phone watcher applies the full four-field rule directly, since it is only
            // attached for verifyType "2". It also shows the clear button on any edit.
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0 && authCodeInput.getText().length() != 0) {
                        verifyButton.setEnabled(true);
                    } else {
                        verifyButton.setEnabled(false);
                    }
                    phoneClearButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            phoneClearButton.setVisibility(View.GONE);
            phoneClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneInput.getText().clear();
                    phoneInput.requestFocus();
                }
            });
            phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            authCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            authCodeInput.getText().clear();
            // The code field has no clear button, so a focus change only swaps its icon.
            authCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        authCodeIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify_select", mContext));
                    } else {
                        authCodeIcon.setImageResource(ResUtils.getDrawableId("rsdk_fw_verify", mContext));
                    }
                }
            });
            authCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0 && authCodeInput.getText().length() != 0) {
                        verifyButton.setEnabled(true);
                    } else {
                        verifyButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            authCodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            // Send-code needs name, ID and phone but not the agreement checkbox. requestSmsCode
            // then checks the identity before any SMS is requested.
            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        showToast("请输入您的姓名！");
                        return;
                    }
                    String id = idInput.getText().toString().trim();
                    if (TextUtils.isEmpty(id)) {
                        showToast("请输入您的身份证号！");
                        return;
                    }
                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入您的手机号！");
                        return;
                    }
                    requestSmsCode(name, id, phone);
                }
            });
        }
    }

    /**
     * Callbacks post to uiHandler so toasts and button changes run on the main looper. On success
     * the server message is shown, the button is disabled and recoloured, and the countdown
     * starts. The request carries the phone, the literal purpose "verify" and the cached user
     * name.
     */
    private void sendVerifyCode(final String phone) {
        UserApi.sendSmsCode(mContext, new JsonHttpCallback() {
            @Override
            public void onError(int code, final String msg) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                    }
                });
            }

            @Override
            public void onDataReceived(final ApiResponse response) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(response.msg);
                        sendCodeButton.setTextColor(Color.parseColor("#31A6D2"));
                        sendCodeButton.setEnabled(false);
                        countDownTimer.start();
                    }
                });
            }
        }, phone, "verify", AccountCache.userName);
    }

    /**
     * Two-step request: checkIdentity validates uid, name, ID and phone first, and only its
     * success triggers sendVerifyCode. An identity error is shown as a toast and no code is sent.
     */
    private void requestSmsCode(final String name, final String idCard, final String phone) {
        RealNameApi.checkIdentity(mContext, AccountCache.uid, name, idCard, phone, new JsonHttpCallback() {
            @Override
            public void onDataReceived(final ApiResponse response) {
                // Called straight from the callback; sendVerifyCode makes its own request and
                // posts its own view updates, so nothing here touches views.
                sendVerifyCode(phone);
            }

            @Override
            public void onError(int code, final String msg) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                    }
                });
            }
        });
    }


    /**
     * Like countDownTimer below, these initializers run before either constructor body, whatever
     * their place in the class, so listeners built in setUiBeforeShow can rely on them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean agreed = false;

    /**
     * Each show is tracked after the base class has shown the dialog.
     */
    @Override
    public void show() {
        super.show();
        EventTracker.trackEvent(mContext, "ball_real_index");
    }

    /**
     * certType is AccountCache.verifyType; phone and authCode are null unless that type is "2".
     */
    private void submitVerification(String name, String idCode, String certType, String phone, String authCode) {

        RealNameApi.submit(mContext, AccountCache.uid, name, idCode, certType, phone, authCode, new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                // Success is marked before dismissing, so the adapter listener later sees verified
                // as true.
                verified = true;
                EventTracker.trackEvent(mContext, "ball_real_done");
                // Clears the cached need-real-name flag, queries the age in checkAgeLimit,
                // refreshes the float window and closes the dialog, all before the response data
                // is inspected.
                if (AccountCache.needRealName) {
                    AccountCache.needRealName = false;
                }
                checkAgeLimit();
                FloatWindowManager.refresh();
                dismiss();
                // When the response data carries login_denied "1", the user gets a long toast, the
                // login ends and the method returns early, so callback.onClosed and the success
                // toast are skipped. Data that fails to parse is logged and treated as no denial.
                if (!TextUtils.isEmpty(response.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.data);
                        String loginDenied = JsonUtil.getString(jsonObject, "login_denied");
                        if (loginDenied.equals("1")) {
                            ToastUtils.showLong(mContext, "现已夜深，请明天8点后再登录游戏！");
                            UserManager.getInstance().finishLogin();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Normal success path: with the adapter constructor, verified is already true
                // here, so the listener receives onVerifySuccess.
                if (callback != null) {
                    callback.onClosed();
                }
                showToast("认证成功！");
            }

            @Override
            public void onError(int code, final String msg) {
                // Two exact server messages become inline errors on the matching field; any other
                // message is shown as a toast.
                if ("真实姓名格式错误".equals(msg)) {
                    nameErrorText.setText("请输入正确的姓名");
                    // The arrow is sized to the error text's width, which is 0 until the text is
                    // laid out. The pre-draw listener keeps running until the width is non-zero: a
                    // first pass at 0 keeps it, and a later pass at 180 px sets the arrow to 180
                    // px and removes it. Returning true lets each frame draw.
                    nameErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewGroup.LayoutParams lp = nameErrorArrow.getLayoutParams();
                            lp.width = nameErrorText.getWidth();
                            nameErrorArrow.setLayoutParams(lp);
                            nameClearButton.setVisibility(View.GONE);
                            nameErrorIcon.setVisibility(View.VISIBLE);
                            nameErrorArrow.setVisibility(View.VISIBLE);
                            nameErrorText.setVisibility(View.VISIBLE);
                            if (nameErrorText.getWidth() != 0) {
                                nameErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });
                } else if ("身份证格式错误".equals(msg)) {
                    idErrorText.setText("请输入正确的身份证号码");
                    // Same pattern for the ID field. The arrow is sized from the measured width,
                    // while removal still waits for a non-zero laid-out width.
                    idErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewGroup.LayoutParams lp = idErrorArrow.getLayoutParams();
                            lp.width = idErrorText.getMeasuredWidth();
                            idErrorArrow.setLayoutParams(lp);
                            idClearButton.setVisibility(View.GONE);
                            idErrorIcon.setVisibility(View.VISIBLE);
                            idErrorArrow.setVisibility(View.VISIBLE);
                            idErrorText.setVisibility(View.VISIBLE);
                            if (idErrorText.getWidth() != 0) {
                                idErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Fetches the real-name info after a successful submit. If it includes an age and
     * OnLineService is connected, a real-name message built from that age is sent. Request errors
     * are ignored; the outer catch covers exceptions thrown while starting the request.
     */
    private void checkAgeLimit() {
        try {
            UserApi.queryRealNameInfo(mContext, new JsonHttpCallback() {
                @Override
                public void onError(int code, String msg) {
                }

                @Override
                public void onDataReceived(ApiResponse response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.data);
                        if (jsonObject.has("age") && OnLineService.getInstance().isConnected()) {
                            OnLineService.getInstance().sendMessage(mContext, OnLineService.getInstance().buildRealNameMessage(jsonObject.getString("age"), mContext));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 60 000 ms in 1 000 ms ticks. sendVerifyCode starts it, and dismiss cancels and resets
     * it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division drops the remainder, so 42 700 ms left shows "42 S".
                    sendCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Restores the enabled state, the #666666 text colour and the
                    // rsdk_fw_get_verify_code label.
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(Color.parseColor("#666666"));
                    sendCodeButton.setText(ResUtils.getString("rsdk_fw_get_verify_code", mContext));
                }
            });
        }
    };

    private void showToast(String text) {
        ToastUtils.showShort(mContext, text);
    }

    /**
     * The single end-of-flow notification. The caller tells success from cancel itself, or uses
     * OnVerifyListener through the adapter constructor.
     */
    public interface VerifyCallback {

        void onClosed();

    }

    /**
     * Used only through the second constructor, which picks the method from the verified flag when
     * the dialog reports onClosed.
     */
    public interface OnVerifyListener {
        void onVerifySuccess();

        void onVerifyCancel();
    }

    /**
     * Methods called from page JavaScript. Each hands its work to the inherited mHandler instead
     * of acting on the dialog directly from the JavaScript thread.
     */
    private class VerifyWebBridge extends SdkWebBridge implements CommonWebInterface {

        public VerifyWebBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        @Override
        public void enClose() {
            // enClose closes the dialog without notifying the callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showTitleBar(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        @Override
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Walks back through the web view's history while it can. With nothing to go
                    // back to, or no web view yet, it closes the dialog.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        dismiss();
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Moves forward only if the history allows it; otherwise nothing happens.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showFullScreen() {

        }

        @JavascriptInterface
        @Override
        public void showSmallScreen() {

        }

    }
}
