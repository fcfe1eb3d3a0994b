/*
 * Response wrapper whose only field is the list of returned cities.
 */
package com.calnovan.xinleju.business.account.entity;

import java.util.List;

/**
 * /v1/city_list 的返回。
 */
public class CityListResponse {

	public List<CityInfo> city_list;
}
