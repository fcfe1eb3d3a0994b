/*
 * Like result holding like_count, the data of a ShopingPraiseResponse.
 */
package com.calnovan.xinleju.business.shop.entity;

import java.io.Serializable;

public class ShoppingPraise implements Serializable{
	public int like_count;//点赞数量
	
	
}
