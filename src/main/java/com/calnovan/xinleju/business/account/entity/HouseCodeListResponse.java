/*
 * Response wrapper whose room_list holds HouseCodeInfo entries from the mine entity package.
 */
package com.calnovan.xinleju.business.account.entity;

import java.util.List;

import com.calnovan.xinleju.business.account.mine.entity.HouseCodeInfo;

/**
 * /v1/room_list 的返回。
 */
public class HouseCodeListResponse {

	public List<HouseCodeInfo> room_list;
}
