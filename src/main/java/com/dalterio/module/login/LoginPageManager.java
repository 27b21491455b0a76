/*
 * Keeps one cached page object per string key and puts its view into a single container, replacing
 * whatever was shown. showPage reuses a cached page, building it on first request. switchPage
 * destroys any cached instance first, so the page is rebuilt fresh. createPage maps each key to
 * its page class, calls create() before caching it, and logs an analytics event for most keys. The
 * pause and destroy methods forward lifecycle calls to cached pages; destroyAll also empties the
 * cache, so later requests build new instances.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.module.account.ui.AccountLookupPage;
import com.dalterio.module.account.ui.AgreementPage;
import com.dalterio.module.account.ui.FindPasswordNoticeView;
import com.dalterio.module.account.ui.LoginPage;
import com.dalterio.module.account.ui.NewPasswordPage;
import com.dalterio.module.account.ui.PhoneRegisterPage;
import com.dalterio.module.account.ui.RegisterAccountView;
import com.dalterio.module.account.ui.ResetMethodPage;
import com.dalterio.module.account.ui.SwitchAccountPage;
import com.dalterio.module.account.ui.VerifyCodePage;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.track.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 注册界面的管理类，用于展示、暂停和销毁一些界面
 */

public class LoginPageManager {
    public static final String PAGE_LOGIN = "login";
    public static final String PAGE_SWITCH = "switch";
    public static final String PAGE_PHONE = "phone";
    public static final String PAGE_ACCOUNT = "account";
    public static final String PAGE_DEFAULT_ACCOUNT = "default_account";
    public static final String PAGE_PWD_MAIN = "pwdMain";
    public static final String PAGE_PWD_SELECT = "pwdSelect";
    public static final String PAGE_PWD_CHECK = "pwdCheck";
    public static final String PAGE_PWD_SET = "pwdSet";
    public static final String PAGE_PWD_CANNOT = "pwdCannot";
    public static final String PAGE_AGREEMENT = "agreement";
    public static final String PAGE_PRIVACY_POLICY = "privacy_policy";
    /**
     * Key of the page most recently put into the container; it is written only by showPage and
     * switchPage, and not when the container is null.
     */
    public String currentPage;
    private Activity activity;
    private LoginDialog dialog;
    private ViewGroup container;
    /**
     * Page cache keyed by the PAGE_ constants. Entries are added only by createPage and removed
     * only by destroyPage and destroyAll.
     */
    private HashMap<String, BasePage> pages;

    public LoginPageManager(Activity activity, LoginDialog dialog, ViewGroup container) {
        this.activity = activity;
        this.dialog = dialog;
        this.container = container;
        pages = new HashMap<>();
    }

    public LoginDialog getDialog() {
        return dialog;
    }

    /**
     * A key with no cached page, such as one not yet shown, is ignored.
     */
    public void pausePage(String page) {
        if (pages.get(page) != null) {
            pages.get(page).pause();
        }
    }

    public void pauseAll() {
        for (Map.Entry<String, BasePage> entry : pages.entrySet()) {
            if (entry.getValue() != null) entry.getValue().pause();
        }
    }

    /**
     * The cache is cleared after destroying every page, so getPageView cannot later hand back a
     * destroyed page.
     */
    public void destroyAll() {
        for (Map.Entry<String, BasePage> entry : pages.entrySet()) {
            if (entry.getValue() != null) entry.getValue().destroy();
        }

        pages.clear();
    }

    /**
     * Removing the entry after destroy() forces the next request for this key to build a new
     * instance.
     */
    public void destroyPage(String page) {
        if (pages.get(page) != null) {
            pages.get(page).destroy();
            pages.remove(page);
        }
    }

    /**
     * Reuses a cached page with its current state; with a null container, nothing changes,
     * including currentPage.
     */
    public void showPage(String page) {
        if (container == null) return;

        container.removeAllViews();
        currentPage = page;
        container.addView(getPageView(page));
    }

    /**
     * Unlike showPage, this discards any cached instance of the target first, so the page comes
     * back built from scratch.
     */
    public void switchPage(String page) {
        if (container == null) return;

        destroyPage(page);
        container.removeAllViews();
        currentPage = page;
        container.addView(getPageView(page));
    }

    /**
     * Builds the page on demand. For a key that createPage does not handle, nothing is cached,
     * pages.get returns null, and the getView call throws a NullPointerException.
     */
    private View getPageView(String page) {
        if (pages.get(page) == null) {
            createPage(page);
        }

        return pages.get(page).getView();
    }

    private void createPage(String page) {
        // Analytics events here fire only when a page is built, not on every show of a cached
        // page, so a page shown again through showPage logs nothing. Switching to a page does
        // rebuild it and log again.
        switch (page) {
            case PAGE_SWITCH:
                SwitchAccountPage swPage = new SwitchAccountPage(activity, this);
                swPage.create();
                pages.put(PAGE_SWITCH, swPage);
                EventTracker.logEvent(activity, "change_index");
                break;

            case PAGE_LOGIN:
                LoginPage accountLogin = new LoginPage(activity, this);
                accountLogin.create();
                pages.put(PAGE_LOGIN, accountLogin);
                EventTracker.logEvent(activity, "login_index");
                break;

            case PAGE_AGREEMENT:
                // The agreement and privacy-policy keys share one page class and differ only in
                // the type string passed in; neither logs an event.
                AgreementPage clausePage = new AgreementPage(activity, "user_agreement", this);
                clausePage.create();
                pages.put(PAGE_AGREEMENT, clausePage);
                break;

            case PAGE_PRIVACY_POLICY:
                AgreementPage policyPage = new AgreementPage(activity, "privacy_policy", this);
                policyPage.create();
                pages.put(PAGE_PRIVACY_POLICY, policyPage);
                break;

            case PAGE_PHONE:
                PhoneRegisterPage mobilePage = new PhoneRegisterPage(activity, this);
                mobilePage.create();
                pages.put(PAGE_PHONE, mobilePage);
                EventTracker.logEvent(activity, "reg_phone_index");
                break;

            case PAGE_ACCOUNT:
                RegisterAccountView accountPage = new RegisterAccountView(activity, this);
                accountPage.create();
                pages.put(PAGE_ACCOUNT, accountPage);
                EventTracker.logEvent(activity, "reg_account_index");
                break;

            case PAGE_DEFAULT_ACCOUNT:
                // The same class as PAGE_ACCOUNT, made distinct by passing the key as an extra
                // argument and cached under its own key, so both can exist at once.
                RegisterAccountView dftPage = new RegisterAccountView(activity, this, PAGE_DEFAULT_ACCOUNT);
                dftPage.create();
                pages.put(PAGE_DEFAULT_ACCOUNT, dftPage);
                EventTracker.logEvent(activity, "reg_account_default_index");
                break;

            case PAGE_PWD_MAIN:
                AccountLookupPage pwdPage = new AccountLookupPage(activity, this);
                pwdPage.create();
                pages.put(PAGE_PWD_MAIN, pwdPage);
                EventTracker.logEvent(activity, "forget_account_index");
                break;

            case PAGE_PWD_SELECT:
                ResetMethodPage resetPage = new ResetMethodPage(activity, this);
                resetPage.create();
                pages.put(PAGE_PWD_SELECT, resetPage);
                EventTracker.logEvent(activity, "forget_type_index");
                break;

            case PAGE_PWD_CHECK:
                VerifyCodePage checkPage = new VerifyCodePage(activity, this);
                checkPage.create();
                pages.put(PAGE_PWD_CHECK, checkPage);
                // The event depends on the static VerifyCodePage.contactType as it is when the
                // page is built; any value other than "mobile" or "email" logs no event.
                if ("mobile".equals(VerifyCodePage.contactType)) EventTracker.logEvent(activity, "forget_phone_index");
                if ("email".equals(VerifyCodePage.contactType)) EventTracker.logEvent(activity, "forget_mail_index");
                break;

            case PAGE_PWD_SET:
                NewPasswordPage setPage = new NewPasswordPage(activity, this);
                setPage.create();
                pages.put(PAGE_PWD_SET, setPage);
                EventTracker.logEvent(activity, "forget_change_index");
                break;

            case PAGE_PWD_CANNOT:
                FindPasswordNoticeView noticePage = new FindPasswordNoticeView(activity, this);
                noticePage.create();
                pages.put(PAGE_PWD_CANNOT, noticePage);
                EventTracker.logEvent(activity, "forget_sorry_index");
                break;
        }
    }
}
