/*
 * Response wrapper whose only field is the list of returned buildings.
 */
package com.calnovan.xinleju.business.account.entity;

import java.util.List;

/**
 * /v1/building_list 的返回。
 */
public class BuildinglistResponse {

	public List<BuildingInfo> building_list;
}
