package com.calnovan.xinleju.common.event;

/**
 * 用户退出事件
 */
public class LoginOutEvent {
}
