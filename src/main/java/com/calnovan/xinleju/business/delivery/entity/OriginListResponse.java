/*
 * Typed response for getGoodsOriginsList; the origin list is in data.
 */
package com.calnovan.xinleju.business.delivery.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class OriginListResponse extends O2oResponse {
	public OriginList data;
}
