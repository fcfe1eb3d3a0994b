/*
 * User lookup result that extends Response. It holds the user, the current house verification, and
 * an array of all of that user's verifications.
 */
package com.calnovan.xinleju.business.account.entity;

import com.calnovan.xinleju.common.bean.response.Response;

/**
 * /v1/user_get 与 /v1/user_info 的返回。
 */
public class UserInfoResponse extends Response {

	public UserInfo user_info;
	/** 当前的房屋认证 */
	public DomainInfo current_domain;
	/** 全部的房屋认证 */
	public DomainInfo[] user_domain;
}
