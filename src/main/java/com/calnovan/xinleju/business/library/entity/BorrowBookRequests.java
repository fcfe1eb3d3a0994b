/*
 * Holds one BorrowBookRequestState in a field named borrow_status.
 */
package com.calnovan.xinleju.business.library.entity;

public class BorrowBookRequests {
    public BorrowBookRequestState borrow_status;
    public BorrowBookRequests() {
    }
}
