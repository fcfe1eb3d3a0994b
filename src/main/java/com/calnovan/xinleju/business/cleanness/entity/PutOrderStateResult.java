/*
 * Result of changing a cleaning order's state: a read-only int code and message, printed together
 * by toString.
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * 修改保洁订单状态的返回，code 为 1 表示成功
 */
public final class PutOrderStateResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "PutOrderStateResult{code=" + code + ", msg='" + msg + "'}";
    }
}
