/*
 * One house verification of a user. address() returns the same value as the public address field.
 */
package com.calnovan.xinleju.business.account.entity;

/**
 * 用户的一处房屋认证（user_domain）。
 */
public class DomainInfo {

	public int id;
	public int community_id;
	/** 身份类型，"0".."7" */
	public String group_id;
	public int room_id;
	/** 房屋地址 */
	public String address;

	public String address() {
		return address;
	}
}
