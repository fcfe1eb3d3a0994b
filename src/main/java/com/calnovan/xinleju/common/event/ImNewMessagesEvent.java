package com.calnovan.xinleju.common.event;

/**
 * 获取新的消息列表事件
 */
public class ImNewMessagesEvent {
}
