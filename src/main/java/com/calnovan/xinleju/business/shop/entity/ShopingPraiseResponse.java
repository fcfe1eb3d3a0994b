/*
 * Response wrapper for shoppingPraise, whose data is a ShoppingPraise with like_count.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class ShopingPraiseResponse extends O2oResponse{
	public ShoppingPraise data;
}
