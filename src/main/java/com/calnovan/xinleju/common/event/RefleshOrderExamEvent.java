package com.calnovan.xinleju.common.event;

/**
 * 刷新安单
 */
public class RefleshOrderExamEvent {
}
