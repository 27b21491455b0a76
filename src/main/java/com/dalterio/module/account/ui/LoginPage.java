/*
 * Shows the account login screen and turns user input into calls on a LoginContract presenter:
 * password login, QQ or WeChat sign-in through UMShareAPI, and one-click visitor login. bindEvents
 * prefills the first saved account from AccountStore. It then wires text watchers and focus
 * listeners that share the autoFilled and passwordAutoFilled flags, so a stored password is wiped
 * once the user edits that field or the typed name stops matching a saved one. The presenter's
 * onShow runs at the start of bindEvents, and its onHide runs through getPage, which calls
 * destroyPage. The forgot-password and register links hand control to LoginPageManager by page
 * key.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.libs.logger.Logger;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.utils.StringUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.login.AccountPickerPopup;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.contract.LoginContract;
import com.dalterio.module.login.bean.AccountInfo;
import com.dalterio.module.h.login.AccountLoginPresenter;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.track.EventTracker;
import com.dalterio.msdk.model.MUmengConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginPage extends BasePage implements LoginContract.LoginView {
    // QQ/微信登录类型
    public static String loginType = "";

    /**
     * Set in the constructor to an AccountLoginPresenter bound to this view; every submit path
     * (account, third-party, one-click) and the show and hide hooks go through it.
     */
    private LoginContract.LoginPresenter loginPresenter;

    // 控件
    private ImageButton extendsButton;
    private ImageButton clearNameButton;
    private ImageButton showPasswordButton;
    private Button loginButton;
    private Button qqButton;
    private Button wechatButton;
    private Button visitorButton;
    private TextView findPasswordText;
    private TextView registerText;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private View userNameLine;
    private ImageView normalPeopleImage;
    private ImageView needHelpImage;
    private ImageView lockImage;

    /**
     * Rebuilt on every tap of the extends arrow, so it holds the picker shown most recently.
     */
    private AccountPickerPopup accountPopup;  // 本地用户综合页面
    /**
     * Read from AccountStore in bindEvents; index 0 supplies the prefilled credentials, and the
     * user-name watcher searches it for a typed name.
     */
    private ArrayList<AccountInfo> accountList;
    /**
     * Starts false, so the first tap of the eye button switches the field to visible text.
     */
    private boolean passwordVisible; //true 密码可视 ，false 密码不可视
    /**
     * Both flags are set together whenever a saved password is written into the field, and both
     * are cleared by the clear button; the password watcher clears only passwordAutoFilled, which
     * is enough to stop the eye toggle from wiping the field again.
     */
    private boolean passwordAutoFilled; // 自动输入密码的标识
    private boolean autoFilled; // 自动输入状态标识

    /**
     * Set by loadHelpId when the help config response carries an id, and passed to UrlBuilder when
     * the help icon is tapped.
     */
    private String helpId = "";

    /**
     * Every call tears the page down through destroyPage, which nulls loginType and calls the
     * presenter's onHide before it returns the base page object.
     */
    @Override
    public Object getPage() {
        return destroyPage();
    }

    /**
     * Binds a new AccountLoginPresenter to this view; setLoginPresenter can replace it afterwards.
     */
    public LoginPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);

        setLoginPresenter(new AccountLoginPresenter(this));
    }

    /**
     * 在线登录授权回调处理
     */
    private UMAuthListener createAuthListener(){
        // A new listener is made on each tap. Its callbacks show and hide the loading indicator
        // around the third-party authorization and forward a successful result to the presenter.
        return new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Logger.i(platform.toString() + "授权开始");
                showLoading();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Loading is hidden before the null check, so a completion without data still
                // clears the indicator.
                hideLoading();
                if (data != null) {
                    String openid = data.get("openid");//此为授权用户唯一标识
                    String unionid = data.get("unionid");//此为授权用户唯一标识
                    String uid = data.get("uid");//此为授权用户唯一标识
                    String name = data.get("name");
                    String gender = data.get("gender");
                    String iconurl = data.get("iconurl");
                    Logger.i(platform.toString() + "授权成功: openid:" + openid);
                    Logger.i(platform.toString() + "授权成功: unionid:" + unionid);
                    Logger.i(platform.toString() + "授权成功: uid:" + uid);
                    Logger.i(platform.toString() + "授权成功: name:" + name);
                    Logger.i(platform.toString() + "授权成功: gender:" + gender);
                    Logger.i(platform.toString() + "授权成功: iconUrl:" + iconurl);

                    // The profile fields are packed into JSON, and the name passes through
                    // StringUtils.encode first; a JSONException is only printed, so the object
                    // sent can lack the fields after the one that failed.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("openid", openid);
                        object.put("unionid", unionid);
                        object.put("uid", uid);
                        object.put("name", StringUtils.encode(name));
                        object.put("gender", gender);
                        object.put("iconurl", iconurl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only QQ and WeChat produce a login. Each stores its type code in the static
                    // loginType and submits unionid plus the JSON text with the same code; any
                    // other platform completes without a submission.
                    if (SHARE_MEDIA.QQ == platform) {
                        loginType = "7";
                        loginPresenter.submitLogin(unionid, object.toString(), "7");
                    } else if (SHARE_MEDIA.WEIXIN == platform) {
                        loginType = "4";
                        loginPresenter.submitLogin(unionid, object.toString(), "4");
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                Logger.i("授权失败：" + throwable.getMessage());
                hideLoading();

                // Only an error whose message equals this exact text is handled with a toast
                // alone. Any other failure falls back to a visitor one-click login and shows the
                // loading indicator again.
                if ("错误码：2008 错误信息：没有安装应用".equals(throwable.getMessage())){
                    ToastUtils.showShort(activity.getApplicationContext(),"未安装该应用，请注册登录!");
                } else {
                    ToastUtils.showShort(activity.getApplicationContext(), "第三方登录授权失败，使用游客登录");
                    loginPresenter.submitOneClick();
                    showLoading();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Logger.i(platform.toString() + "授权取消");
                hideLoading();
            }
        };
    }

    /**
     * 设置presenter
     */
    public void setLoginPresenter(LoginContract.LoginPresenter presenter) {
        loginPresenter = presenter;
    }

    @Override
    protected View createView() {
        // Layout and view ids are looked up by resource name at runtime through ResUtils, so these
        // strings must match the resources bundled with the app.
        View content = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId("rsdk_user_login_layout", activity), null);

        extendsButton = content.findViewById(ResUtils.getViewId("rsdk_user_login_extends_ibtn", activity));
        clearNameButton = content.findViewById(ResUtils.getViewId("rsdk_user_name_clear_btn", activity));
        showPasswordButton = content.findViewById(ResUtils.getViewId("rsdk_user_login_eyes_ibtn", activity));
        loginButton = content.findViewById(ResUtils.getViewId("rsdk_user_login_login_btn", activity));
        qqButton = content.findViewById(ResUtils.getViewId("rsdk_user_login_qq_btn", activity));
        wechatButton = content.findViewById(ResUtils.getViewId("rsdk_user_login_wechat_btn", activity));
        visitorButton = content.findViewById(ResUtils.getViewId("rsdk_user_login_visitor_btn", activity));
        findPasswordText = content.findViewById(ResUtils.getViewId("rsdk_user_find_pwd_btn", activity));
        registerText = content.findViewById(ResUtils.getViewId("rsdk_user_login_registr_btn", activity));
        userNameEdit = content.findViewById(ResUtils.getViewId("rsdk_user_login_user_name_et", activity));
        passwordEdit = content.findViewById(ResUtils.getViewId("rsdk_user_login_user_pwd_et", activity));
        userNameLine = content.findViewById(ResUtils.getViewId("rsdk_user_login_user_name_line", activity));
        normalPeopleImage = content.findViewById(ResUtils.getViewId("rsdk_user_login_normal_people_img", activity));
        needHelpImage = content.findViewById(ResUtils.getViewId("rsdk_user_need_help", activity));
        lockImage = content.findViewById(ResUtils.getViewId("rsdk_user_login_lock_img", activity));

        return content;
    }

    @Override
    protected void bindEvents() {
        // The presenter's onShow runs before any listener below can submit through it.
        loginPresenter.onShow();

        userNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen extract
        // editor, for example in landscape.
        userNameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


        // The help, clear and eye buttons start hidden; loadHelpId and the focus and text
        // listeners below make them visible.
        needHelpImage.setVisibility(View.GONE);
        clearNameButton.setVisibility(View.GONE);
        showPasswordButton.setVisibility(View.GONE);

        // 登录过才显示
        accountList = AccountStore.getSavedAccounts(activity);
        // Prefilling happens before the text watchers are attached, so writing the saved password
        // here does not trigger their clearing logic; both flags mark the password as autofilled.
        if (accountList != null && !accountList.isEmpty()) {
            autoFilled = true;
            passwordAutoFilled = true;
            userNameEdit.setText(accountList.get(0).getUserName());
            passwordEdit.setText(accountList.get(0).getPassword());
            userNameEdit.setSelection(userNameEdit.getText().length());
            extendsButton.setVisibility(View.VISIBLE);
            extendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The soft keyboard is dismissed first. Then a picker as wide as the user-name
                    // underline is built from accountList and shown below that line, using 15 dp
                    // converted to pixels.
                    InputMethodManager  imm  = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(extendsButton.getWindowToken(), 0);

                    accountPopup = new AccountPickerPopup(activity, userNameLine.getWidth(), accountList, false,
                            new AccountPickerPopup.AccountPopupListener() {
                                @Override
                                public void onAccountSelected(AccountInfo info) {
                                    // Setting the name fires the user-name watcher, which finds
                                    // the matching saved account and fills in its password. This
                                    // callback therefore only restores masking and moves focus to
                                    // the login button.
                                    userNameEdit.setText(info.getUserName());
                                    clearNameButton.setVisibility(View.GONE);
                                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    showPasswordButton.setImageResource(ResUtils.getDrawableId("rsdk_user_eyes_close", activity));
                                    loginButton.setFocusable(true);
                                    loginButton.setFocusableInTouchMode(true);
                                    loginButton.requestFocus();
                                }

                                @Override
                                public void onAccountRemoved() {
                                    // 是否还有登录过其他账号 本地没有账号了 删掉背景 隐藏箭头
                                    if (null == AccountStore.getSavedAccounts(activity)||AccountStore.getSavedAccounts(activity).isEmpty()) {
                                        extendsButton.setVisibility(View.GONE);
                                        userNameEdit.getText().clear();
                                        passwordEdit.getText().clear();
                                    }
                                }

                                @Override
                                public void onAccountFilled(AccountInfo info) {
                                    // Unlike onAccountSelected, this writes both the name and the
                                    // password directly and puts each cursor at the end of its
                                    // text.
                                    userNameEdit.setText(info.getUserName());
                                    userNameEdit.setSelection(userNameEdit.getText().length());
                                    passwordEdit.setText(info.getPassword());
                                    passwordEdit.setSelection(passwordEdit.getText().length());
                                }
                            });
                    accountPopup.showBelow(userNameLine, DensityUtils.dip2px(activity, 15.0F), 0);
                }
            });
        } else {
            // With no saved accounts, both fields start empty and the arrow stays hidden, so no
            // picker listener is attached.
            userNameEdit.getText().clear();
            passwordEdit.getText().clear();
            extendsButton.setVisibility(View.GONE);
        }

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            } 
    
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text only hides the clear button and leaves the password untouched.
                if (0 == s.length()) {
                    clearNameButton.setVisibility(View.GONE);
                } else {
                    clearNameButton.setVisibility(View.VISIBLE);
                    if (null != accountList) {
                        // On an exact match the saved password is written, masking is restored and
                        // both flags are set. Before a match is found, each non-matching entry
                        // clears an autofilled password when the edit did not start at index 0.
                        // Example: saved [alice, bob] with a password autofilled, and the name
                        // edited from "bo" to "bob" at start 2. "alice" fails and wipes the
                        // password, then "bob" matches and refills it.
                        for (AccountInfo temp : accountList) {
                            if (TextUtils.equals(s,temp.getUserName())) {
                                passwordEdit.setText(temp.getPassword());
                                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                showPasswordButton.setImageResource(ResUtils.getDrawableId("rsdk_user_eyes_close", activity));
                                autoFilled = true;
                                passwordAutoFilled = true;
                                break;
                            } else if (0 != start && autoFilled && passwordAutoFilled) {
                                passwordEdit.setText("");
                                autoFilled = false;
                                passwordAutoFilled = false;
                            }
                        }
                    }
                }
            } 
    
            @Override 
            public void afterTextChanged(Editable s) {
            } 
        }); 

        // 密码自动填充
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes starting at index 0 are ignored; these include setText replacing the
                // whole text, such as the clear below. Any other edit to an autofilled password
                // first drops the flag and then empties the field. Example: autofilled "secret",
                // one character typed at start 6, and the whole field becomes "".
                if (0 == start) {
                    return;
                } else {
                    if (passwordAutoFilled) {
                        passwordAutoFilled = false;
                        passwordEdit.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the name field is focused and non-empty, and
                // the person icon switches to its selected drawable.
                if (hasFocus) {//获取焦点
                    if (!TextUtils.isEmpty(userNameEdit.getText())) {
                        clearNameButton.setVisibility(View.VISIBLE);
                    }
                    normalPeopleImage.setImageResource(ResUtils.getDrawableId("rsdk_user_people_select", activity));
                } else {//失去焦点
                    clearNameButton.setVisibility(View.GONE);
                    normalPeopleImage.setImageResource(ResUtils.getDrawableId("rsdk_user_people", activity));
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The eye button is visible only while the password field has focus.
                if (hasFocus) {
                    showPasswordButton.setVisibility(View.VISIBLE);
                    lockImage.setImageResource(ResUtils.getDrawableId("rsdk_user_pwd_select", activity));
                } else {
                    showPasswordButton.setVisibility(View.GONE);
                    lockImage.setImageResource(ResUtils.getDrawableId("rsdk_user_pwd", activity));
                }
            }
        });

        needHelpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The help page URL is built from errorPageUrl and the current helpId, then passed
                // to CommonWebActivity under the extra key "webUrl".
                intent.putExtra("webUrl", UrlBuilder.buildUrl(activity, WebPageConfig.errorPageUrl, helpId));
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });

        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空用户名和密码
                passwordEdit.getText().clear();
                userNameEdit.getText().clear();
                userNameEdit.setFocusable(true);
                userNameEdit.setFocusableInTouchMode(true);
                userNameEdit.requestFocus();
                autoFilled = false;
                passwordAutoFilled = false;
            }
        });

        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag picks between the visible-password and masked input types and the
                // matching eye drawable.
                passwordVisible = !passwordVisible;

                if (passwordVisible) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordButton.setImageResource(ResUtils.getDrawableId("rsdk_user_eyes_open", activity));
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordButton.setImageResource(ResUtils.getDrawableId("rsdk_user_eyes_close", activity));
                }

                // 自动填充密码时切换密码明显状态 清空密码
                if (autoFilled && passwordAutoFilled) {
                    passwordEdit.setText("");
                }

                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录
                String userName = userNameEdit.getText().toString().trim();
                String userPwd = passwordEdit.getText().toString().trim();
                EventTracker.trackEvent(activity, "login_button_submit");
                loginPresenter.submitAccountLogin(userName, userPwd);
                showLoading();
            }
        });
        // The QQ and WeChat buttons are shown and wired only when the matching MUmengConfig flag
        // is set. Each tap requests platform info with a new auth listener and records a tracking
        // event.
        if (MUmengConfig.isShowQQ) {
            qqButton.setVisibility(View.VISIBLE);
            qqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, createAuthListener());

                    EventTracker.trackEvent(activity, "login_button_qq");
                }
            });
        } else {
            qqButton.setVisibility(View.GONE);
        }
        if (MUmengConfig.isShowWX) {
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, createAuthListener());

                    EventTracker.trackEvent(activity, "login_button_weixin");
                }
            });
        } else {
            wechatButton.setVisibility(View.GONE);
        }
        // Visitor login records an event, then calls the presenter's one-click submit and shows
        // loading.
        visitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(activity, "login_button_oneclick");
                loginPresenter.submitOneClick();
                showLoading();
            }
        });
        // Navigation uses page keys: "pwdMain" for password recovery and "phone" for registration.
        findPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(activity, "login_button_forget");
                pageManager.switchPage("pwdMain");
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(activity, "login_button_reg");
                pageManager.switchPage("phone");
            }
        });
    }

    /**
     * Sets the shared loginType to null, not back to "", calls the presenter's onHide, and returns
     * the base page object cast to this type; getPage calls it on every request.
     */
    public LoginPage destroyPage() {
        loginType = null;
        loginPresenter.onHide();
        return (LoginPage) super.getPage();
    }

    /**
     * Only delegates to BasePage.
     */
    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void navigate(String pageType) {
        super.navigate(pageType);
    }

    @Override
    public void loadHelpId(String errorMsg) {
        // The help config is requested only while the icon is hidden, so no further requests are
        // made once it shows. On response code 200, an "id" field, if present, becomes helpId, and
        // the icon is shown even when the data is empty or fails to parse. Any other code, or an
        // error, leaves the icon hidden, so a later call tries again.
        if (View.GONE == needHelpImage.getVisibility()) {
            EventTracker.requestHelpConfig(activity, new JsonHttpCallback() {
                @Override
                public void onDataReceived(ApiResponse response) {
                    if (200 == response.code) {
                        if (!TextUtils.isEmpty(response.data)) {
                            try {
                                JSONObject object = new JSONObject(response.data);
                                if (object.has("id")) {
                                    helpId = object.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        needHelpImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }
}
