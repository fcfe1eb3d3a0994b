package com.calnovan.xinleju.common.event;

/**
 * 刷新工单
 */
public class RefleshOrderEvent {
}
