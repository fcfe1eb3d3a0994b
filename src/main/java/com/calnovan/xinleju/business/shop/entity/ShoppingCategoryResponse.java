/*
 * Response wrapper for getShoppingCategories, whose data is a ShoppingCategoryList.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class ShoppingCategoryResponse extends O2oResponse{
	public ShoppingCategoryList data;
}
