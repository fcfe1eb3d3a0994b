/*
 * Response wrapper for the item list calls, whose data is a ShopingList.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class ShopingListResponse extends O2oResponse{
	public ShopingList data;
}
