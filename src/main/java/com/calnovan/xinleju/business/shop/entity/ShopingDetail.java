/*
 * Detail payload holding the Shopping item together with its shoppingGroupId.
 */
package com.calnovan.xinleju.business.shop.entity;

public class ShopingDetail {
	public Shopping shopping;
	public String shoppingGroupId;//群组ID
}
