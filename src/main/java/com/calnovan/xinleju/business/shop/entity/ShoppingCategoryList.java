/*
 * Holds category_list, the data carried by a ShoppingCategoryResponse.
 */
package com.calnovan.xinleju.business.shop.entity;

import java.util.List;

public class ShoppingCategoryList {
	public List<ShoppingCategory> category_list;

}
