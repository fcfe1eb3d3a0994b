/*
 * Order list response: a read-only code, message and an OrderList as data.
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * cleaner/cleanerOrders 的返回，code 为 1 表示成功
 */
public final class RequestOrderListResult {

    private int code;
    private String msg;
    private OrderList data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public OrderList getData() {
        return data;
    }
}
