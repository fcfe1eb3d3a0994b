/*
 * Community list response that takes its status and paging fields from Response and adds the
 * community_list entries.
 */
package com.calnovan.xinleju.business.account.entity;

import java.util.List;

import com.calnovan.xinleju.common.bean.response.Response;

/**
 * /v1/community_list 的返回；code、message、has_more 见 Response。
 */
public class CommunityListResponse extends Response {

	public List<CommunityInfo> community_list;
}
