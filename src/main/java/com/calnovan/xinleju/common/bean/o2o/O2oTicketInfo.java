/*
 * Ticket goods record. Unlike O2oHwgInfo and O2oTtgInfo, my_price here is a float and the buyer
 * counts are ints.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class O2oTicketInfo {
	
	/**
	 * 商品uuid
	 */
	public String uuid;
	
	/**
	* 票务商品名称
	 */
	public String goods_name;
	
	/**
	 * 票务商品图片
	 */
	public String goods_images;
	
	/**
	 * 原价
	 */
	public String market_price;
	
	/**
	 * 我的价格
	 */
	public float my_price;
	
	/**
	 * 景点购买人数
	 */
	public int buyer_count;
	
	/**
	 * 小区购买人数
	 */
	public int neighbor_count;
	

}
