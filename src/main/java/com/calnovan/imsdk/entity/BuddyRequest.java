package com.calnovan.imsdk.entity;

/**
 * 好友请求
 */
public class BuddyRequest {
    // 对方Id
    private String contactId;
    // 对方名称
    private String contactName;
    // 验证信息
    private String message;
    // 状态: 3 收到的请求, 1 我发出的请求, 2 其他
    private int status;
    // 是否已读
    private boolean isRead;

    public BuddyRequest(String contactId, String contactName, String message, int status, boolean isRead) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.message = message;
        this.status = status;
        this.isRead = isRead;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRead() {
        return isRead;
    }
}
