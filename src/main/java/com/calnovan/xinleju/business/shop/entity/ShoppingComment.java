/*
 * One comment on a shop item. It appears in comment lists and is posted as JSON by
 * ShopRequest.shoppingComment, and toString prints all five instance fields.
 */
package com.calnovan.xinleju.business.shop.entity;

import java.util.Date;

public class ShoppingComment {
	public Long uuid;//ID
	public String content;//评论
	public String publisher;//发布人
	public Date publish_time;//评论时间
	public Long shopping_uuid;//商品ID
	public static final long serialVersionUID = 6608819967538774855L;
	
	@Override
	public String toString() {
		return "ShoppingComment [uuid=" + uuid + ", publisher=" + publisher + ", content=" + content
				+ ", publishTime=" + publish_time + ", shoppingUuid=" + shopping_uuid + "]";
	}
}
