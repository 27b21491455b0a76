/*
 * Carries one purchase request between the game and the payment side as nine text fields with
 * plain getters and setters. Nothing is checked or converted on the way in or out, and every field
 * starts as null until its setter runs. The same object can be refilled and read again any number
 * of times.
 */
package com.dalterio.sdk.model;

/**
 * One purchase as the game asks for it: amount (yuan), the game's order and the paying role.
 */
public class PayInfo {

    /**
     * Held as text, so whatever form the caller writes is passed on unchanged; nothing here checks
     * that it is a valid amount.
     */
    private String money;
    private String orderNo;
    private String orderName;
    /**
     * Free-form extra text that travels with the order; nothing here reads or shapes it.
     */
    private String orderExt;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
