/*
 * Holds one product as a mutable bean: ID, name, original price, in-store price and image address.
 * Both prices are doubles, so a value such as 9.9 is kept with binary floating-point rounding, not
 * as an exact decimal.
 */
package com.calnovan.xinleju.business.shop2.entity;

/**
 * 商品信息
 */
public final class GoodsEntity {

    /**
     * 商品 ID
     */
    private long goods_uuid;

    /**
     * 商品名称
     */
    private String goods_name;

    /**
     * 商品原价
     */
    private double goods_price;

    /**
     * 商品门店价
     */
    private double store_price;

    /**
     * 商品图片地址
     */
    private String goods_url;

    public long getGoods_uuid() {
        return goods_uuid;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public double getStore_price() {
        return store_price;
    }

    public String getGoods_url() {
        return goods_url;
    }

    public void setGoods_uuid(long goods_uuid) {
        this.goods_uuid = goods_uuid;
    }

    public void setGoods_url(String goods_url) {
        this.goods_url = goods_url;
    }

    public void setStore_price(double store_price) {
        this.store_price = store_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    @Override
    public String toString() {
        // Quotes the ID and the text fields but not the two prices, so ID 5 with price 12.5 prints
        // as goods_uuid='5' and goods_price=12.5.
        return "GoodsEntity{"
                + "goods_uuid='" + goods_uuid + '\''
                + ", goods_name='" + goods_name + '\''
                + ", goods_price=" + goods_price
                + ", store_price=" + store_price
                + ", goods_url='" + goods_url + '\''
                + '}';
    }

}
