/*
 * One role-rename report: a message id, RoleRenameData with the role name and rename time, and a
 * timestamp field. buildPayload signs action, msg_id, tm, role_name and rename_timestamp with the
 * device sign key. It returns JSON with those values, the two data fields nested under data, plus
 * the sign.
 */
package com.dalterio.module.report.event;

import android.content.Context;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.net.UrlBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleRenameMessage {
    public static final String TYPE="role_rename";
    private String msgId;
    private RoleRenameData data;
    private  String renameTimestamp;

    public String getType() {
        return TYPE;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setRenameTimestamp(String renameTimestamp) {
        this.renameTimestamp = renameTimestamp;
    }

    /**
     * Returns the current time in seconds on every call, e.g. 12345678 ms gives "12345"; two calls
     * can differ by a second.
     */
    public String getRenameTimestamp() {
        return System.currentTimeMillis()/1000+"";
    }

    public RoleRenameData getData() {
        return data;
    }

    public void setData(RoleRenameData data) {
        this.data = data;
    }
    /**
     * Uses only its arguments. The rename time comes from the data object set by
     * RoleRenameManager, while tm is taken here, so the two can differ by a second.
     */
    public String buildPayload(RoleRenameMessage message,RoleRenameData roleRenameData,Context context){
        //获取时间戳
        String timerStamp=System.currentTimeMillis()/1000+"";
        HashMap<String, String> signParams = new HashMap<String, String>();
        signParams.put("action", message.getType());
        signParams.put("msg_id", message.getMsgId());
        signParams.put("tm", timerStamp);
        // A null role name goes into the sign map as null and, through JSONObject.put, leaves
        // role_name out of data.
        signParams.put("role_name", roleRenameData.getRoleName());
        signParams.put("rename_timestamp", roleRenameData.getRenameTime());
        //获取签名
        String sign= UrlBuilder.sign(signParams, DeviceIdPrefs.getSignKey(context));

        JSONObject data=new JSONObject();
        try {
            data.put("role_name", roleRenameData.getRoleName());
            data.put("rename_timestamp", roleRenameData.getRenameTime());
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
        // Compact JSON text; a JSONException is only printed, so the object built so far is
        // returned.
        return json.toString();
    }

    /**
     * Static nested holder; renameTime is a string of seconds when set by RoleRenameManager.
     */
    public static class RoleRenameData{
        private String roleName;
        private String renameTime;

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public String getRenameTime() {
            return renameTime;
        }

        public void setRenameTime(String renameTime) {
            this.renameTime = renameTime;
        }
    }
}
