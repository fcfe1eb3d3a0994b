/*
 * Reply type of getBookList, updateBook and createBook: O2oResponse with the book list in data.
 */
package com.calnovan.xinleju.business.library.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

/**
 * Description: 获得图书的所有信息<br>
 */
public class LibraryInfoResponse extends O2oResponse {
    public LibraryBookList data;
    public LibraryInfoResponse() {
    }
}
