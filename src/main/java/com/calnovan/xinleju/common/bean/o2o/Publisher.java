package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

/**
 * Serializable because Order and Comment hold one; every field is a string.
 */
public class Publisher implements Serializable {

	//个人信息
	public String uuid;
	public String address; //地址
	public String build; //楼号
	public String city; // 城市
	public String community; //小区
	public String image; // 头像
	public String nickname; //昵称
	public String phone_number; //电话
	public String room; // 门牌号
	public String unit; // 单元
	public String group_id; //群组id
	/**
	 * Compared as text: the value "1" marks an administrator.
	 */
	public String privilege; // 权限 1 为管理员
}
