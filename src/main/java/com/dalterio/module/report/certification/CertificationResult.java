/*
 * Parses a certification JSON response into flat fields and derives a game status code from the
 * confirm state and the dialog pop type. The constructor stores the raw string first and then
 * parses it. The top-level notify_msg_id and the nested data, dialog and certificationInfo objects
 * feed the setters in turn, all read through JsonUtil. A JSONException is printed and swallowed,
 * so fields not yet set keep their defaults of 0 or null.
 */
package com.dalterio.module.report.certification;

import com.dalterio.framework.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationResult {

    /**
     * Raw response text exactly as given to the constructor, kept even when parsing fails.
     */
    private String data;
    private int duration;
    private int dialogState;
    private int dialogType;
    private int idConfirm;
    private int age;
    private String registTime;
    private String platformUid;
    private int confirmState;
    private String notifyMsgId;

    /**
     * Only set through setGameCode; parsing leaves it at 0.
     */
    private int gameCode;
    /**
     * Derived in parseJson from confirm_state and pop_type; stays 0 when no rule matches.
     */
    private int gameStatus;

    public String getNotifyMsgId() {
        return notifyMsgId;
    }

    public void setNotifyMsgId(String notifyMsgId) {
        this.notifyMsgId = notifyMsgId;
    }

    public int getConfirmState() {
        return confirmState;
    }

    public void setConfirmState(int confirmState) {
        this.confirmState = confirmState;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDialogState() {
        return dialogState;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public void setDialogState(int dialogState) {
        this.dialogState = dialogState;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setPlatformUid(String platformUid) {
        this.platformUid = platformUid;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public int getIdConfirm() {
        return idConfirm;
    }

    public void setIdConfirm(int idConfirm) {
        this.idConfirm = idConfirm;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }

    public String getPlatformUid() {
        return platformUid;
    }

    public void setGameCode(int gameCode) {
        this.gameCode = gameCode;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public int getGameCode() {
        return gameCode;
    }

    public CertificationResult(String json){
        // Stored before parsing, so toString still shows the raw text if parsing throws.
        setData(json);
        try {
            // Because the exception is caught here, a throw partway through leaves the fields set
            // so far and the rest at their defaults.
            parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // The nested objects go straight into later lookups, so how a missing data, dialog or
        // certificationInfo key behaves depends on JsonUtil.
        JSONObject mData = JsonUtil.getJSONObject(jsonObject,"data");
        setNotifyMsgId(JsonUtil.getString(jsonObject,"notify_msg_id"));
        setDuration(JsonUtil.getInt(mData,"duration"));
        setConfirmState(JsonUtil.getInt(mData,"confirm_state"));
        JSONObject mDialog = JsonUtil.getJSONObject(mData,"dialog");
        setDialogState(JsonUtil.getInt(mDialog,"state"));
        setDialogType(JsonUtil.getInt(mDialog,"pop_type"));

        JSONObject mCertificationInfo = JsonUtil.getJSONObject(mData,"certificationInfo");
        setIdConfirm(JsonUtil.getInt(mCertificationInfo,"id_confirm"));
        setAge(JsonUtil.getInt(mCertificationInfo,"age"));
        setRegistTime(JsonUtil.getString(mCertificationInfo,"reg_time"));
        setPlatformUid(JsonUtil.getString(mCertificationInfo,"uid"));

        // Both values are read again from the JSON, and the branches below use these local copies.
        int confirmState = JsonUtil.getInt(mData,"confirm_state");
        int popType = JsonUtil.getInt(mDialog,"pop_type");
        // For example, confirm_state 1 with pop_type 1 gives CODE_CONFIRMED (2001), and 1 with 2
        // gives CODE_PROMPT (2000). Confirm_state 0 gives CODE_UNCONFIRMED (2002). Any other pair,
        // such as -1, or 1 with pop_type 3, sets nothing and gameStatus stays 0.
        if(confirmState == CertificationCodes.CONFIRM_PASSED && popType == 1) {
            setGameStatus(CertificationCodes.CODE_CONFIRMED);
        } else if(confirmState == CertificationCodes.CONFIRM_PASSED && popType == 2) {
            setGameStatus(CertificationCodes.CODE_PROMPT);
        } else if(confirmState == CertificationCodes.CONFIRM_NONE) {
            setGameStatus(CertificationCodes.CODE_UNCONFIRMED);
        }
    }

    @Override
    public String toString() {
        // Some labels differ from the field names (mData, dialogTyle, northwindUid), so search
        // logs by these labels; notifyMsgId is not printed.
        return "CertificationResult{" +
                "mData='" + data + '\'' +
                ", duration=" + duration +
                ", dialogState=" + dialogState +
                ", dialogTyle=" + dialogType +
                ", idConfirm=" + idConfirm +
                ", age=" + age +
                ", registTime='" + registTime + '\'' +
                ", northwindUid='" + platformUid + '\'' +
                ", confirmState=" + confirmState +
                ", gameCode=" + gameCode+
                ", gameStatus=" + gameStatus+
                '}';
    }
}
