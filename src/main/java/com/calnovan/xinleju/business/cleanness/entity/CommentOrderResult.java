/*
 * Result of rating a cleaning order: a read-only int code and message. toString prints both for
 * logging.
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * 评价保洁订单的返回，code 为 1 表示成功
 */
public final class CommentOrderResult {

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
        return "CommentOrderResult{code=" + code + ", msg='" + msg + "'}";
    }
}
