/*
 * Lists the borrow-order status strings as instance fields, not static constants, so code must
 * create an instance before it can read them.
 */
package com.calnovan.xinleju.business.library.entity;

/**
 * Description: 订单状态<br>
 */
public class BorrowBookRequestState {
    public String REQUIRED = "REQUIRED";
    public String BORROWED = "BORROWED";
    public String RETURNED = "RETURNED";
    public String OUT_OF_DATE = "OUT_OF_DATE";
    public String EXPIRED = "EXPIRED";
    public BorrowBookRequestState() {
    }
}
