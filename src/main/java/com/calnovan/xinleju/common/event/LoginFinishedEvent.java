package com.calnovan.xinleju.common.event;

/**
 * 登陆成功通告
 */
public class LoginFinishedEvent {
}
