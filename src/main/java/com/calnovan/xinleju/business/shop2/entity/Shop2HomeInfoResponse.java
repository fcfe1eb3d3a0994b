/*
 * A reply wrapper with no setters, so a deserializer must fill the private code, msg and data
 * fields directly. toString prints all three fields.
 */
package com.calnovan.xinleju.business.shop2.entity;

/**
 * 网上超市首页分页查询的返回，code 为 1 表示成功
 */
public final class Shop2HomeInfoResponse {

    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Shop2HomeInfoResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
