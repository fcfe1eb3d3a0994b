/*
 * Reply type of getBorrowBookMsg: O2oResponse plus a data field that holds the paged order list.
 */
package com.calnovan.xinleju.business.library.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

/**
 * Description: 用户借阅的所有图书内容<br>
 */
public class BorrowBookAllResultInfoResponse extends O2oResponse {
    public BorrowBookAllResultList data;
}
