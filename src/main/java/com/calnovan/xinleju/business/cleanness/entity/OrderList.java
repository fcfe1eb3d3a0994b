/*
 * Wrapper that holds only the user's list of cleaning orders.
 */
package com.calnovan.xinleju.business.cleanness.entity;

import java.util.List;

/**
 * 我的保洁订单列表
 */
public final class OrderList {

    private List<Order> cleaner_orders;

    public List<Order> getCleaner_orders() {
        return cleaner_orders;
    }
}
