/*
 * Describes one conversation in the chat list, either a conference or a one-to-one session, with
 * its name, member count, server and user names, mute setting, pin flag, last message and device
 * ID. isGroupChat tells the two kinds apart by the ID prefix CONF_. compareTo sorts pinned
 * conversations first, then by the last message's date text with the newest first, then by message
 * ID, and finally by conversation ID so the order stays fixed.
 */
package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;

public class GroupEntity implements Comparable<GroupEntity> {
    private String ID;
    private String name;
    private int count;
    private boolean inside;
    private BVCU_Conf_BaseInfo baseInfo;
    private String serverIp;
    private String targetUserName;
    private String sourceUserName;
    private int useMessageSound; //群聊enableGroupMsgSound=false时0x1表示屏蔽，false表示不屏蔽；普通会话中0x1表示不接收消息BVCU_IM_IEF_REJECT
    private boolean isPinned;
    private ChatMsgEntity lastChatMsg;
    private String deviceID;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public BVCU_Conf_BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BVCU_Conf_BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public int getUseMessageSound() {
        return useMessageSound;
    }

    public void setUseMessageSound(int useMessageSound) {
        this.useMessageSound = useMessageSound;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public ChatMsgEntity getLastChatMsg() {
        return lastChatMsg;
    }

    public void setLastChatMsg(ChatMsgEntity lastChatMsg) {
        this.lastChatMsg = lastChatMsg;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Requires ID to be set, because getID() is dereferenced directly and a null ID throws
     * NullPointerException; an ID like CONF_12 gives true and anything else gives false.
     */
    public boolean isGroupChat() {
        boolean groupChat = false;
        if (getID().startsWith("CONF_")){
            groupChat = true;
        }
        return groupChat;
    }

    @Override
    public int compareTo(GroupEntity o) {
        // The arguments are swapped so that true sorts before false: a pinned entity compared with
        // an unpinned one gives Boolean.compare(false, true) = -1.
        int pinnedOrder = Boolean.compare(o.isPinned(), isPinned()); //置顶
        if (pinnedOrder != 0) {
            return pinnedOrder;
        }
        if (lastChatMsg != null && o.getLastChatMsg() != null) {
            // Compares the raw date strings, not parsed times, with the newest first because o's
            // date is on the left. This orders correctly only while both dates share a fixed-width
            // format such as yyyy-MM-dd HH:mm:ss, and a null date on either message throws.
            int dateOrder = o.getLastChatMsg().getDate().compareTo(lastChatMsg.getDate());
            if (dateOrder != 0) {//按照时间排序
                return dateOrder;
            }
            // When the dates are the same, the larger msgID sorts first, which is the reverse of
            // ChatMsgEntity.compareTo, where the smaller msgID comes first.
            int msgIdOrder = Long.compare(o.getLastChatMsg().getMsgID(), lastChatMsg.getMsgID());
            if (msgIdOrder != 0) {//按id排序
                return msgIdOrder;
            }
        } else if (lastChatMsg != null) {
            return -1;
        } else if (o.getLastChatMsg() != null) {
            return 1;
        }
        // Reached when neither entry has a last message, or when both last messages match on date
        // and msgID; ID must be non-null on both sides here.
        return getID().compareTo(o.getID()); //固定顺序
    }
}
