/*
 * Goods record with an id, name, images and two prices, all kept as strings.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class O2oTtgInfo {
	
	/**
	 * 商品uuid
	 */
	public String uuid;
	
	/** 
	 * 商品名称
	 */
	public String goods_name;
	
	/**
	 * 商品图片
	 */
	public String goods_images;
	
	/**
	 * 市场价
	 */
	public String market_price;
	
	/**
	 * 我的价格
	 */
	public String my_price;
	
	
}
