/*
 * Goods record for display that keeps the id, name, images, three prices and two buyer counts, all
 * as strings.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class O2oHwgInfo {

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
	
	/**
	 * 香港价
	 */
	public String hongkong_price;
	
	/**
	 * 已代购人数
	 */
	public String buyer_count;
	
	/**
	 * 小区已下单人数
	 */
	public String neighbor_count;
	
}
