/*
 * One level-up report with a message id, a session id and LevelUpData, which holds the role level
 * and level-up timestamp as strings. buildPayload signs action, msg_id, tm and the two data fields
 * with the device sign key. It returns JSON holding the same values, the data fields nested under
 * data, plus the sign.
 */
package com.dalterio.module.report.event;

import android.content.Context;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.net.UrlBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelUpMessage {
    /**
     * Serves as the action value and as the msg_id prefix set by LevelUpManager.
     */
    public static final String TYPE="level_up";
    private String msgId;
    private String sessionId;
    private LevelUpData data;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public LevelUpData getData() {
        return data;
    }

    public void setData(LevelUpData data) {
        this.data = data;
    }
    /**
     * Works only from its arguments; LevelUpManager passes the message and its own data, and any
     * other pair would be signed and sent instead.
     */
    public String buildPayload(LevelUpMessage message, LevelUpData levelUpData,Context context){
        //获取时间戳
        String timerStamp=System.currentTimeMillis()/1000+"";
        HashMap<String, String> signParams = new HashMap<String, String>();
        signParams.put("action", message.getType());
        signParams.put("msg_id", message.getMsgId());
        signParams.put("tm", timerStamp);
        signParams.put("role_level", levelUpData.getRoleLevel());
        signParams.put("level_up_timestamp", levelUpData.getLevelUpTimestamp());
        //获取签名
        String sign= UrlBuilder.sign(signParams, DeviceIdPrefs.getSignKey(context));
        JSONObject data=new JSONObject();
        try {
            // A null value makes JSONObject.put drop the key, so it is missing from data although
            // the sign included it as null.
            data.put("role_level", levelUpData.getRoleLevel());
            data.put("level_up_timestamp", levelUpData.getLevelUpTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject json=new JSONObject();
        try{
            json.put("action", message.getType());
            json.put("msg_id", message.getMsgId());
            json.put("tm", timerStamp);
            json.put("data", data);
            json.put("sign", sign);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Compact JSON text; a JSONException is only printed, and the object built so far is still
        // returned.
        return json.toString();
    }

    public String getType() {
        return TYPE;
    }

    public static class LevelUpData{
        private String roleLevel;
        private String levelUpTimestamp;
        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }

        public String getLevelUpTimestamp() {
            return levelUpTimestamp;
        }

        public void setLevelUpTimestamp(String levelUpTimestamp) {
            this.levelUpTimestamp = levelUpTimestamp;
        }
    }
}
