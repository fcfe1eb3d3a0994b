package com.calnovan.imsdk.entity;

/**
 * 消息基类: one row of the IM database's singleChat table.
 */
public abstract class Message {
    // 联系人或群Id
    private String contactId;
    // 是否是群消息
    private boolean isGroupMsg;
    // 群Id
    private String groupID;
    // 消息Id
    private String messageId;
    // 消息类型: 1 文本, 2 图片, 3 视频, 4 语音, 5 文件, 100 以上自定义
    private int messageType;
    // 是否是收到的消息
    private boolean isIncoming;
    // 消息时间 yyyyMMddHHmmss
    private String createDataTime;
    // 是否已读
    private boolean isRead;
    // 消息状态: 0 未读, 1 已读, 3 发送中, 4 服务器已收到, 5 对方已收到, 6 失败, 7 已播放
    private int messageStatus;

    public Message(String contactId, boolean isGroupMsg, int messageType) {
        this.contactId = contactId;
        this.isGroupMsg = isGroupMsg;
        this.messageType = messageType;
    }

    public String getContactId() {
        return contactId;
    }

    public boolean isGroupMsg() {
        return isGroupMsg;
    }

    public void setGroupMsg(boolean isGroupMsg) {
        this.isGroupMsg = isGroupMsg;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    protected void setType(int messageType) {
        this.messageType = messageType;
    }

    public boolean getIsIncoming() {
        return isIncoming;
    }

    public void setIncoming(boolean isIncoming) {
        this.isIncoming = isIncoming;
    }

    public String getCreateDataTime() {
        return createDataTime;
    }

    public void setCreateDataTime(String createDataTime) {
        this.createDataTime = createDataTime;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }
}
