/*
 * Builds chat report messages from string parameter maps and sends them through OnLineService.
 * sendChat wraps the parameters in a ChatMessage with ChatData, adds it to the shared static
 * chatCache, then sends each cached entry. cacheChat builds the same message into a method-local
 * map only, so nothing is sent or kept. The single instance is created with double-checked
 * locking.
 */
package com.dalterio.module.report.chat;

import android.content.Context;

import com.dalterio.module.online.OnLineService;
import com.dalterio.module.online.ReportCache;
import com.dalterio.module.online.ReportConfig;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * 聊天管理类
 */
public class ChatManager {

    private Context context;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ChatManager instance;
    /**
     * Static and public, so it is shared by all callers and open to other code; nothing in this
     * class removes entries.
     */
    public static ReportCache<String, ChatMessage> chatCache = new ReportCache<>();
    private ReportConfig config;

    private ChatManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument; the context from the first call is used for every
     * send.
     */
    public static ChatManager getInstance(Context context) {
        if(instance == null) {
            synchronized (ChatManager.class) {
                if(instance == null) {
                    instance = new ChatManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 处理聊天消息
     */
    public boolean sendChat(HashMap<String,String> params){
        ChatMessage mChatMessage=new ChatMessage();
        // The id is TYPE plus a random UUID, so chats sent close together never share an id.
        mChatMessage.setMsgId( ChatMessage.TYPE+ UUID.randomUUID());
        //组装ChatData
        ChatMessage.ChatData mChatData=new ChatMessage.ChatData();
        // A missing key gives null from HashMap.get, and that null is stored as is.
        mChatData.setWhere(params.get("where"));
        mChatData.setChatTimestamp(params.get("chat_timestamp"));
        mChatData.setGuildId(params.get("guild_id"));
        mChatData.setMessage(params.get("message"));
        mChatData.setPay(params.get("pay"));
        mChatData.setRoleLevel(params.get("role_level"));
        mChatData.setVip(params.get("vip"));

        //组装ChatMessage
        mChatMessage.setData(mChatData);
        chatCache.put(mChatMessage.getMsgId(), mChatMessage);

        boolean result=false;
        // The loop sends every entry now in chatCache, not just the new one. With two cached
        // messages, two sends happen.
        Set<String> set = chatCache.asMap().keySet();
        for (String key : set) {
            ChatMessage message = chatCache.get(key);
            // result is overwritten on each pass, so only the last send's outcome is returned and
            // an earlier failure is hidden.
            result = OnLineService.getInstance().sendMessage(context,message.buildPayload(message,message.getData(),context));
        }
        return result;


    }
    public void cacheChat(HashMap<String,String> params){
        ChatMessage mChatMessage=new ChatMessage();
        // This id uses seconds, unlike sendChat's UUID, so two calls within the same second get
        // the same id.
        mChatMessage.setMsgId( ChatMessage.TYPE+ System.currentTimeMillis()/1000);
        //组装ChatData
        ChatMessage.ChatData mChatData=new ChatMessage.ChatData();
        mChatData.setWhere(params.get("where"));
        mChatData.setChatTimestamp(params.get("chat_timestamp"));
        mChatData.setGuildId(params.get("guild_id"));
        mChatData.setMessage(params.get("message"));
        mChatData.setPay(params.get("pay"));
        mChatData.setRoleLevel(params.get("role_level"));
        mChatData.setVip(params.get("vip"));

        //组装ChatMessage
        mChatMessage.setData(mChatData);
        //只放入临时Map，不会发送
        HashMap<String, ChatMessage> mCacheData=new HashMap<String, ChatMessage>();
        // The map is local to this method, so the message is gone once the method returns.
        mCacheData.put(mChatMessage.getMsgId(),mChatMessage);
    }

}
