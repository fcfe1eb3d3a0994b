/*
 * One page of borrow orders on top of O2oListHeader, with the page size and page count kept as
 * Strings, not numbers.
 */
package com.calnovan.xinleju.business.library.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

/**
 * Description: 借阅订单列表<br>
 */
public class BorrowBookAllResultList extends O2oListHeader {
    public String page_size;
    public String pages;
    public List<BorrowBookAllInfo> borrow_request_list;
    public BorrowBookAllResultList() {
    }
}
