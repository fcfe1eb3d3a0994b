/*
 * Text message: a message built with the fixed code 1. Its body is set once in the constructor and
 * has no setter.
 */
package com.calnovan.imsdk.entity;

/**
 * 文本消息
 */
public class TextMessage extends Message {
    // 消息内容
    private String messageBody;

    public TextMessage(String contactId, boolean isGroupMsg, String messageBody) {
        super(contactId, isGroupMsg, 1);
        this.messageBody = messageBody;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
