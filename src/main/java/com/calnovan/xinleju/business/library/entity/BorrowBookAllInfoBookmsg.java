/*
 * The book inside a borrow order, with the same String fields as LibraryBookInfo, including uuid,
 * score, price and stock.
 */
package com.calnovan.xinleju.business.library.entity;

/**
 * Description: 订单内的图书信息<br>
 */
public class BorrowBookAllInfoBookmsg {
    public String uuid;
    public String name;
    public String douban_score;
    public String author;
    public String tag;
    public String desc;
    public String price;
    public String stock;
    public String cover;
    public BorrowBookAllInfoBookmsg() {
    }
}
