package com.calnovan.xinleju.business.account.entity;

import java.util.List;

import com.calnovan.xinleju.common.bean.response.Response;

/**
 * /v1/user_list 与 /v1/user_batch_list 的返回；has_more、since_id 见 Response。
 */
public class UserInfoLstResponse extends Response {

	public List<UserInfo> user_list;
}
