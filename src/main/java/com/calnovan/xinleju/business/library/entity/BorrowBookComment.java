/*
 * Request body for borrowerBook. Gson writes these field names as JSON keys, with the book uuid
 * nested under book.
 */
package com.calnovan.xinleju.business.library.entity;

/**
 * Description: 添加订单信息<br>
 */
public class BorrowBookComment {
    public BorrowBookCommentUuid book;
    public String reservation_time;
    public String return_time;
    public BorrowBookComment() {
    }
}
