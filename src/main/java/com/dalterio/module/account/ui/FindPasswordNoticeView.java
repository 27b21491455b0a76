/*
 * Shows a static notice page whose one interaction is a back button that sends the login page
 * manager to the "pwdMain" page. createView inflates the layout and finds the button by resource
 * name. bindListeners then attaches the click handler, so it needs createView to have run first.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.account.ui.base.BasePage;

public class FindPasswordNoticeView extends BasePage<FindPasswordNoticeView> {

    private ImageButton backButton;

    public FindPasswordNoticeView(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(ResUtils.getLayout("rsdk_user_find_pwd_can_not_notice_layout", activity), null);

        backButton = (ImageButton) rootView.findViewById(ResUtils.getId("rsdk_user_fpc_back_ibtn", activity));

        return rootView;
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage("pwdMain");
            }
        });
    }
}
