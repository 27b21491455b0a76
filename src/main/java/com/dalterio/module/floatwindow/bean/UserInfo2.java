/*
 * A plain holder filled by SafePresenterImpl from the bind-info reply; realName takes the reply's
 * id field.
 */
package com.dalterio.module.floatwindow.bean;

/**
 * Bound contacts of the logged-in account; an empty value means not bound.
 */
public class UserInfo2 {
    public String phone;
    public String email;
    public String realName;
}
