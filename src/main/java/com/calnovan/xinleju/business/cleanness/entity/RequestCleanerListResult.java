/*
 * Cleaner list response: a read-only code, message and one CleanerList page as data.
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * cleaner/cleaners 的返回，code 为 1 表示成功
 */
public final class RequestCleanerListResult {

    private int code;
    private String msg;
    private CleanerList data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CleanerList getData() {
        return data;
    }
}
