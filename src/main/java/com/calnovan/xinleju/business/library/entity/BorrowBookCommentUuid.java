/*
 * Wraps only the book uuid, so it serializes as {"uuid":...} under book.
 */
package com.calnovan.xinleju.business.library.entity;

/**
 * Description: 添加订单信息  上传图书的id<br>
 */
public class BorrowBookCommentUuid {
    public String uuid;
    public BorrowBookCommentUuid(){
    }
}
