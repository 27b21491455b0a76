/*
 * Reports level-up events. reportLevelUp builds a LevelUpMessage from the roleLevel and
 * timeLevelUp parameters and adds it to the shared static cache. It then sends each cached message
 * through OnLineService and returns the last send's result. The single instance is created once,
 * with the first context passed.
 */
package com.dalterio.module.report.event;

import android.content.Context;

import com.dalterio.module.online.OnLineService;
import com.dalterio.module.online.ReportCache;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * 升级事件
 */
public class LevelUpManager {
    private Context context;
    private static volatile LevelUpManager instance;
    /**
     * Public and static, so it is shared by all callers; reportLevelUp adds entries but never
     * removes them.
     */
    public static ReportCache<String, LevelUpMessage> cache = new ReportCache<>();//升级消息

    private LevelUpManager(Context context) {
        this.context = context;
    }

    public static LevelUpManager getInstance(Context context) {
        if(instance == null) {
            synchronized (LevelUpManager.class) {
                if(instance == null) {
                    instance = new LevelUpManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取升级相关的消息和发送
     */
    public boolean reportLevelUp(HashMap<String,String> params){
        //组装levelupMesssage
        LevelUpMessage mLevelUpMessage=new LevelUpMessage();
        // The id is level_up plus a random UUID, so level-ups close together never share an id.
        mLevelUpMessage.setMsgId(LevelUpMessage.TYPE+UUID.randomUUID());
        //组装LevelUpData
        LevelUpMessage.LevelUpData mLevelUpData=new LevelUpMessage.LevelUpData();
        // Input keys are camelCase (roleLevel, timeLevelUp), while the payload uses role_level and
        // level_up_timestamp; a missing key yields null.
        mLevelUpData.setRoleLevel(params.get("roleLevel"));
        mLevelUpData.setLevelUpTimestamp(params.get("timeLevelUp"));
        //组装LevelUpMessage的Data
        mLevelUpMessage.setData(mLevelUpData);
        //缓存LevelUpMessage
        cache.put(mLevelUpMessage.getMsgId(), mLevelUpMessage);
        boolean result=false;
        //发送
        Set<String> set = cache.asMap().keySet();
        // With three cached messages this sends three payloads, each rebuilt with a fresh tm and
        // sign, and result holds only the third send's outcome.
        for (String key : set) {
            LevelUpMessage message = cache.get(key);
            result = OnLineService.getInstance().sendMessage(context,message.buildPayload(message,message.getData(),context));
        }

        return result;
    }
}
