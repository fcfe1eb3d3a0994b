/*
 * One page of the book list on top of O2oListHeader, with the total and borrowed counts kept as
 * Strings.
 */
package com.calnovan.xinleju.business.library.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

/**
 * Description: 获得图书列表内容<br>
 */
public class LibraryBookList extends O2oListHeader {
    public String total_count;
    public String borrowed_count;
    public List<LibraryBookInfo> book_list;

    public LibraryBookList() {
    }
}
