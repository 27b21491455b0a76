/*
 * Represents one chat report: a message id, a session id and ChatData holding the chat fields as
 * strings. buildPayload signs the seven chat fields together with action, msg_id and tm, using the
 * sign key from DeviceIdPrefs. It then builds JSON with action, msg_id and tm at the top level,
 * the chat fields nested under data, and the sign. The tm string is computed once per call and
 * used for both the signing and the JSON.
 */
package com.dalterio.module.report.chat;

import android.content.Context;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.net.UrlBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public  class ChatMessage {
    /**
     * Used both as the action value and as the prefix of the message ids built by ChatManager.
     */
    public static final String TYPE="chat";
    private String msgId;
    /**
     * Not included in the payload.
     */
    private String sessionId;
    private ChatData data;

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

    public ChatData getData() {
        return data;
    }

    public void setData(ChatData data) {
        this.data = data;
    }
    /**
     * Reads only its parameters, not this object's fields; ChatManager passes the message itself
     * and its own data.
     */
    public String buildPayload(ChatMessage mChatMessage,ChatData mChatData,Context context){
        //获取时间戳
        String timerStamp=System.currentTimeMillis()/1000+"";
        // Every value signed here also appears in the JSON under the same key; a field added to
        // the JSON but not here would be sent unsigned.
        HashMap<String, String> signParams = new HashMap<String, String>();
        signParams.put("where", mChatData.getWhere());
        signParams.put("guild_id", mChatData.getGuildId());
        signParams.put("message", mChatData.getMessage());
        signParams.put("role_level", mChatData.getRoleLevel());
        signParams.put("vip", mChatData.getVip());
        signParams.put("pay", mChatData.getPay());
        signParams.put("chat_timestamp", mChatData.getChatTimestamp());
        signParams.put("action", mChatMessage.getType());
        signParams.put("msg_id", mChatMessage.getMsgId());
        signParams.put("tm", timerStamp);
        //获取签名
        String sign= UrlBuilder.sign(signParams, DeviceIdPrefs.getSignKey(context));
        JSONObject data=new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a missing chat field is absent
            // from data even though it went into signParams as null.
            data.put("where", mChatData.getWhere());
            data.put("guild_id", mChatData.getGuildId());
            data.put("message", mChatData.getMessage());
            data.put("role_level", mChatData.getRoleLevel());
            data.put("vip", mChatData.getVip());
            data.put("pay", mChatData.getPay());
            data.put("chat_timestamp", mChatData.getChatTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject json=new JSONObject();
        try{
            json.put("action", mChatMessage.getType());
            json.put("msg_id", mChatMessage.getMsgId());
            json.put("tm", timerStamp);
            json.put("data", data);
            json.put("sign", sign);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Compact JSON text, which ChatManager hands to OnLineService.sendMessage.
        return json.toString();
    }

    /**
     * Instance access to the constant TYPE, used as the action value.
     */
    public String getType() {
        return TYPE;
    }

    /**
     * Static nested holder; all values are strings, including numeric ones such as level and
     * timestamp, and pass into the JSON unchanged.
     */
    public static class ChatData{
        private String where;
        private String  message;
        private String guildId;
        private String roleLevel;
        private String vip;
        private String pay;
        private String chatTimestamp;

        public String getWhere() {
            return where;
        }

        public void setWhere(String where) {
            this.where = where;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getGuildId() {
            return guildId;
        }

        public void setGuildId(String guildId) {
            this.guildId = guildId;
        }

        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getPay() {
            return pay;
        }

        public void setPay(String pay) {
            this.pay = pay;
        }

        public String getChatTimestamp() {
            return chatTimestamp;
        }

        public void setChatTimestamp(String chatTimestamp) {
            this.chatTimestamp = chatTimestamp;
        }
    }
}
