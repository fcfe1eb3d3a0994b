/*
 * Typed response for getCollections; the payload lands in data.
 */
package com.calnovan.xinleju.business.delivery.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class CollectionListResponse extends O2oResponse {
	public CollectionList data;
}
