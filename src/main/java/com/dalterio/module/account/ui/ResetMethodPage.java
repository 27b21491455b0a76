/*
 * Shows the recovery contacts that AccountLookupPage placed in the static phone and email fields,
 * masked, as rows to pick from. A row whose value is empty is hidden. Picking a row writes its
 * type ("mobile" or "email"), the unmasked value and userAccount into VerifyCodePage's static
 * fields, then switches to "pwdCheck".
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.track.EventTracker;

public class ResetMethodPage extends BasePage<ResetMethodPage> {

  private ImageButton backButton;
  private RelativeLayout phoneRow;
  private RelativeLayout emailRow;
  private TextView phoneText;
  private TextView emailText;

  public ResetMethodPage(Activity activity, LoginPageManager pageManager) {
    super(activity, pageManager);
  }

  @Override
  protected View inflateView() {
    View mainView =
        LayoutInflater.from(activity)
            .inflate(ResUtils.getLayoutId("rsdk_user_find_pwd_select_layout", activity), null);
    backButton =
        (ImageButton) mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_back_ibtn", activity));
    phoneRow =
        (RelativeLayout)
            mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_phone_type_rl", activity));
    emailRow =
        (RelativeLayout)
            mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_email_type_rl", activity));
    phoneText =
        (TextView) mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_phone_tv", activity));
    emailText =
        (TextView) mainView.findViewById(ResUtils.getViewId("rsdk_user_fps_email_tv", activity));

    return mainView;
  }

  @Override
  protected void bindListeners() {
    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            pageManager.showPage("pwdMain");
          }
        });

    // Masks the middle four digits of an 11-digit run, so "13800001111" becomes "138****1111".
    // Text that does not match is shown unchanged.
    if (!TextUtils.isEmpty(phone)) {
      phoneRow.setVisibility(View.VISIBLE);
      String maskedPhone = phone;
      try {
        maskedPhone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
      } catch (Exception e) {
        e.printStackTrace();
      }
      phoneText.setText(maskedPhone);
      phoneRow.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The unmasked phone is handed on; only the label shown here is masked.
              VerifyCodePage.contactType = "mobile";
              VerifyCodePage.contactValue = phone;
              VerifyCodePage.userAccount = userAccount;
              EventTracker.track(activity, "forget_type_button_phone");
              pageManager.switchPage("pwdCheck");
            }
          });
    } else {
      phoneRow.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(email)) {
      emailRow.setVisibility(View.VISIBLE);
      String maskedEmail = email;
      try {
        maskedEmail = email.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
      } catch (Exception e) {
        e.printStackTrace();
      }
      emailText.setText(maskedEmail);
      emailRow.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              VerifyCodePage.contactType = "email";
              VerifyCodePage.contactValue = email;
              VerifyCodePage.userAccount = userAccount;
              EventTracker.track(activity, "forget_type_button_mail");
              pageManager.switchPage("pwdCheck");
            }
          });
    } else {
      emailRow.setVisibility(View.GONE);
    }

    // Center the only available option
    if (!TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
      // The gravity change works through the row's LinearLayout.LayoutParams, so the cast needs
      // the row's parent to supply that type.
      emailRow.setVisibility(View.GONE);
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) phoneRow.getLayoutParams();
      layoutParams.gravity = Gravity.CENTER;
    }
    if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
      phoneRow.setVisibility(View.GONE);
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) emailRow.getLayoutParams();
      layoutParams.gravity = Gravity.CENTER;
    }
  }

  /**
   * Filled by AccountLookupPage.onAccountFound and read when bindListeners runs, so they must be
   * set before this page is bound.
   */
  public static String phone;
  public static String email;
  public static String userAccount;
}
