/*
 * Serializable buyer profile with identity, contact, address and avatar fields, all held as
 * strings, including the uuid.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class Buyer implements Serializable {
	public String uuid;
 	public String address; // 地址
 	public String build; // 楼号
 	public String city; // 城市
 	public String community; // 小区
 	public String image; // 头像
 	public String nickname;
 	public String phone_number; // 电话
 	public String username; // bj用户id
}
