/*
 * Comment list response: a read-only code, message and one CommentList page as data.
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * 保洁员评价列表的返回，code 为 1 表示成功
 */
public final class RequestCommentListResult {

    private int code;
    private String msg;
    private CommentList data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CommentList getData() {
        return data;
    }
}
