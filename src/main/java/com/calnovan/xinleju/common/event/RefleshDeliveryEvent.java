/*
 * Event carrying a single int type, set by its only constructor.
 */
package com.calnovan.xinleju.common.event;

/**
 * 刷新安单
 */
public class RefleshDeliveryEvent {

    public RefleshDeliveryEvent(int type) {
        this.type = type;
    }

    public int type;
}
