/*
 * Dialog that holds the login pages in one FrameLayout. onCreateView creates the LoginPageManager
 * for that container and shows the first page. It also ties the pages' end to the dialog's: on
 * dismiss, every page is paused and then destroyed. With setCancelable(false), the back key does
 * not close the dialog.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * The own-platform login dialog: a container whose pages LoginPageManager swaps, starting at the
 * page key it is given. loginFlow is true in the login flow and false in the switch flow.
 */
public class LoginDialog extends BaseDialog<LoginDialog> {
    /**
     * Public so pages can read it. For example, phone registration passes it to UserManager.
     */
    public boolean loginFlow;
    private final Activity activity;
    private final String firstPage;
    private LoginPageManager pageManager;

    public LoginDialog(Activity activity, String firstPage, boolean loginFlow) {
        super(activity, true);
        this.activity = activity;
        this.firstPage = firstPage;
        this.loginFlow = loginFlow;
    }

    @Override
    public View onCreateView() {
        FrameLayout container = new FrameLayout(activity);
        pageManager = new LoginPageManager(activity, this, container);
        setCancelable(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pageManager.pauseAll();
                pageManager.destroyAll();
            }
        });
        pageManager.showPage(firstPage);
        return container;
    }

    @Override
    public void setUiBeforeShow() {
    }
}
