package com.calnovan.xinleju.common.event;

/**
 * 认证失败，需要重新登录
 */
public class AuthFailEvent {
}
