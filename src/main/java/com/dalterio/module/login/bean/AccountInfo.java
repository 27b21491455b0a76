/*
 * Plain holder of one account as AccountStore saves and reads it. Alias accessors read and write
 * the same fields.
 */
package com.dalterio.module.login.bean;

/**
 * One saved account: the login name, the name shown (vname), the password and whether it is a
 * visitor account.
 */
public class AccountInfo {
    private String userName;
    private String visitorName;
    private String password;
    private boolean visitor;
    private String phone;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Alias of the user name: setAccount and setUserName write the same field.
     */
    public String getAccount() {
        return getUserName();
    }

    public void setAccount(String account) {
        setUserName(account);
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    /**
     * The display name is stored in visitorName, so setDisplayName and setVisitorName write the
     * same field.
     */
    public String getDisplayName() {
        return getVisitorName();
    }

    public void setDisplayName(String displayName) {
        setVisitorName(displayName);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Saved as isVisitor. AccountStore.removeVisitorAccounts drops the entries where this is true.
     */
    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public void setRemembered(boolean remembered) {
        setVisitor(remembered);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
