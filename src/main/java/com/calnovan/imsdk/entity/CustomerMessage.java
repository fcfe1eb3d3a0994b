package com.calnovan.imsdk.entity;

/**
 * 自定义消息: type 100 and up, its content sent as is.
 */
public class CustomerMessage extends Message {
    // 消息内容
    private String content;

    public CustomerMessage(String contactId, boolean isGroupMsg, String content) {
        super(contactId, isGroupMsg, 100);
        this.content = content;
    }

    public void setMessageType(int messageType) {
        setType(messageType);
    }

    public String getContent() {
        return content;
    }
}
