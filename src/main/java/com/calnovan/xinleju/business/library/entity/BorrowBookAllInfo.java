/*
 * Holds one borrow order from BorrowBookAllResultList: its uuid, times and status as Strings, and
 * nested book and user records.
 */
package com.calnovan.xinleju.business.library.entity;

/**
 * Description: 借阅订单的所有信息<br>
 */
public final class BorrowBookAllInfo {
    public String uuid;
    //订单生成时间
    public String create_time;
    //预约图书取书时间
    public String get_time;
    //预约图书归还时间
    public String return_time;
    public String borrow_status;
    public BorrowBookAllInfoBookmsg book;
    public BorrowBookAllInfoUser user;
    public BorrowBookAllInfo() {
    }
}
