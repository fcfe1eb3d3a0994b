/*
 * Response wrapper for getShopDetail, whose data is a ShopingDetail.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class ShopingResponse extends O2oResponse{
	public ShopingDetail data;
}
