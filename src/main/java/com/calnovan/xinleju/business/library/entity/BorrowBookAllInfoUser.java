/*
 * The borrowing user inside a borrow order: identifiers, contact details and an address split into
 * city, community, build, unit and room, all Strings.
 */
package com.calnovan.xinleju.business.library.entity;

/**
 * Description: 订单内的用户信息<br>
 */
public class BorrowBookAllInfoUser {
    public String user_uuid;
    public String nickname;
    public String username;
    public String phone_number;
    public String address;
    public String city;
    public String community;
    public String build;
    public String unit;
    public String room;
    public BorrowBookAllInfoUser() {
    }
}
