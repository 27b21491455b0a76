/*
 * Plain data holder with an int status and three string fields (user id, user name, id card). Each
 * field is reached only through a getter and setter pair, with no validation, so null or empty
 * values pass through unchanged.
 */
package com.dalterio.module.report.certification;

public class CertificationInfo {

    private int certStatus;
    private String userId;
    private String userName;
    private String idCard;

    public int getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(int certStatus) {
        this.certStatus = certStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
