/*
 * One book from the library list. Its String fields are the ones updateBook and createBook send,
 * plus the uuid that addresses the book.
 */
package com.calnovan.xinleju.business.library.entity;

/**
 * Description: 获得图书馆信息的具体信息<br>
 */
public class LibraryBookInfo {

    public String uuid;
    public String name;
    public String douban_score;
    public String author;
    public String tag;
    public String desc;
    public String price;
    public String stock;
    public String cover;

    public LibraryBookInfo() {
    }
}
