package com.calnovan.xinleju.common.event;

/**
 * im引擎准备就绪事件
 */
public class ImEngineReadyEvent {
}
