/*
 * Request body for addCollection1, holding category, origin, phone and status.
 */
package com.calnovan.xinleju.business.delivery.entity;

import java.io.Serializable;

public class CollectionRequest implements Serializable {

	public OriginCategory item_category;
	public ItemOrigin item_origin;
	public String phone_number;
	public CollectiongStatus collection_status;
	
	/**
	 * Written by constant name and lacks DELIVERING.
	 */
	public enum  CollectiongStatus{
		REQUIRING, WUYE_SIGNED, REQUIRE_TO_HOME, OWNER_SIGNED
	}
}
