/*
 * Shows the user agreement or the privacy policy in an embedded web view, picked by the pageType
 * string given to the constructor. createView inflates the layout, sets the matching title and
 * adds a web view holder that fills the content area. bindEvents, which uses those views and so
 * must run after createView, wires the back button and loads the matching URL. The back button
 * goes to whatever page name is held in the static backTarget, which PhoneRegisterPage sets to
 * "phone" before opening this page.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.ui.base.BasePage;

public class AgreementPage extends BasePage<AgreementPage> {
    /**
     * Only "user_agreement" and "privacy_policy" are handled; any other value leaves the layout's
     * title and loads no page. It must not be null, since equals is called on it.
     */
    private String pageType;

    //控件
    private ImageView backButton;
    private RelativeLayout contentLayout;
    private RelativeLayout containerLayout;
    private TextView titleText;

    private SdkWebViewHolder webHolder;
    /**
     * Static, so one value is shared by every instance; this class only reads it, and the opening
     * page must set it before showing this one.
     */
    public static String backTarget;

    public AgreementPage(Activity activity, String pageType, LoginPageManager pageManager) {
        super(activity, pageManager);
        this.pageType = pageType;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId("rsdk_user_user_agreement_layout",activity), null);
        backButton = (ImageView) view.findViewById(ResUtils.getViewId("rsdk_user_user_agreement_back_btn",activity));
        contentLayout = (RelativeLayout) view.findViewById(ResUtils.getViewId("rsdk_user_user_agreement_content_rl",activity));
        containerLayout = (RelativeLayout) view.findViewById(ResUtils.getViewId("rsdk_user_user_agreement_container_rl",activity));
        titleText = (TextView) view.findViewById(ResUtils.getViewId("rsdk_user_user_agreement_title",activity));

        if (pageType.equals("user_agreement")) {
            titleText.setText(ResUtils.getStringId("rsdk_user_agreement",activity));
        } else if(pageType.equals("privacy_policy")) {
            titleText.setText(ResUtils.getStringId("rsdk_user_privacy_policy",activity));
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The holder is created here but loaded in bindEvents, so it has no URL until bindEvents
        // runs.
        webHolder = new SdkWebViewHolder(activity);
        contentLayout.addView(webHolder.getHolderView(),params);
        return view;
    }

    @Override
    protected void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads backTarget at click time, not at construction, so the latest value set by
                // any page wins.
                pageManager.showPage(backTarget);
            }
        });

        if(pageType.equals("user_agreement")){
            webHolder.loadUrl(WebPageConfig.userAgreementUrl);
        } else if(pageType.equals("privacy_policy")){
            webHolder.loadUrl(WebPageConfig.privateProtocolUrl);
        }

    }

}
