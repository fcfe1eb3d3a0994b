/*
 * Response wrapper whose data holds a ShoppingCommentList, as returned for getShoppingComments and
 * getTradeStatus.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class ShopingCommentListResponse extends O2oResponse{
	public ShoppingCommentList data;
}
