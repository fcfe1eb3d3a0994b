/*
 * Request body for publishing a shop item, serialized to JSON by ShopRequest.createShop. It
 * mirrors Shopping, but keeps delivery method, payment type and all three times as Strings. The
 * constructor turns its Date arguments into text with DateUtil, so the JSON carries those strings
 * rather than Date values.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.utils.DateUtil;

import java.util.Date;

public class ShoppingCreate {
    public ShoppingCategory shopping_category;//闲置分类
    public float market_price;//市场价
    public float hongkong_price;
    public float my_price;//我的价格
    public String goods_name;//商品名
    public String goods_description;//商品描述
    public String goods_images;//商品图片    
    public String delivery_method;//发货方式
    public String delivery_time;//预计发货时间
    public int inventory;//库存数量
    public int limit_count;//限购数量
    public String begin_time;//开始时间
    public String end_time;//结束时间
    public String payment_type;//支付方式
    public String publish_scope;//发布范围
    
    /**
     * Argument order differs from field order. endTime comes right after my_price, and limit_count
     * comes before inventory; both of those are Integer, so swapping them still compiles.
     */
    public ShoppingCreate(ShoppingCategory shopping_category, float market_price,
			float hongkong_price, float my_price, Date endTime, String goods_name,
			String goods_description, String goods_images, String delivery_method,
			Date delivery_time, Date beginTime, Integer limit_count, Integer inventory,
			String payment_type, String publish_scope) {
		super();
		this.shopping_category = shopping_category;
		this.market_price = market_price;
		this.hongkong_price = hongkong_price;
		this.my_price = my_price;
		this.end_time = DateUtil.dateTo_yyyy_MM_dd_hh_mm_ss(endTime);
		this.goods_name = goods_name;
		this.goods_description = goods_description;
		this.goods_images = goods_images;
		this.delivery_method = delivery_method;
		this.delivery_time = DateUtil.dateTo_yyyy_MM_dd_hh_mm_ss(delivery_time);
		this.begin_time = DateUtil.dateTo_yyyy_MM_dd_hh_mm_ss(beginTime);
		// limit_count and inventory are unboxed into int fields, so passing null for either throws
		// NullPointerException.
		this.limit_count = limit_count;
		this.inventory = inventory;
		this.payment_type = payment_type;
		this.publish_scope = publish_scope;
	}

}
