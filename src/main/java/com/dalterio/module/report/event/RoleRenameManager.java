/*
 * Reports a role rename. sendRoleRename builds a RoleRenameMessage with the roleName parameter and
 * the current time in seconds, sends that single payload through OnLineService and returns its
 * result. Unlike the chat and level-up managers, nothing is cached, so only the new message is
 * sent.
 */
package com.dalterio.module.report.event;

import android.content.Context;

import com.dalterio.module.online.OnLineService;

import java.util.HashMap;

public class RoleRenameManager  {
    private Context context;
    private static volatile RoleRenameManager instance;

    private RoleRenameManager(Context context) {
        this.context = context;
    }

    public static RoleRenameManager getInstance(Context context) {
        if(instance == null) {
            synchronized (RoleRenameManager.class) {
                if(instance == null) {
                    instance = new RoleRenameManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取角色改名相关的消息和发送
     */
    public boolean sendRoleRename(HashMap<String,String> params){
        RoleRenameMessage mRoleRenameMessage=new RoleRenameMessage();
        // The id is role_rename plus seconds, e.g. role_rename12345, so two renames within the
        // same second share an id.
        mRoleRenameMessage.setMsgId( RoleRenameMessage.TYPE+ System.currentTimeMillis()/1000);
        //组装RoleRenameData
        RoleRenameMessage.RoleRenameData mRoleRenameData=new RoleRenameMessage.RoleRenameData();
        mRoleRenameData.setRoleName(params.get("roleName"));
        // getRenameTimestamp returns the current time on each call, so the rename time is fixed
        // here, when the data is built.
        mRoleRenameData.setRenameTime(mRoleRenameMessage.getRenameTimestamp());

        //组装RoleRenameMessage的Data
        mRoleRenameMessage.setData(mRoleRenameData);
        boolean result = false;
        result = OnLineService.getInstance().sendMessage(context,mRoleRenameMessage.buildPayload(mRoleRenameMessage,mRoleRenameMessage.getData(),context));
        return result;
    }
}
