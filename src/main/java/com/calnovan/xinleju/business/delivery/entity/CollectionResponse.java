/*
 * Typed response for wuyeCollection, carrying one Collection in data.
 */
package com.calnovan.xinleju.business.delivery.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class CollectionResponse extends O2oResponse {
	public Collection data;
}
