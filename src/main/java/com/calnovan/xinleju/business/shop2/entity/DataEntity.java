/*
 * Carries one page of online-supermarket query results: page number and size, whether more pages
 * follow, and that page's ad and goods-class lists. It has getters only, with no setters or
 * constructor arguments.
 */
package com.calnovan.xinleju.business.shop2.entity;

import java.util.List;

/**
 * 网上超市分页查询的数据
 */
public final class DataEntity {

    /**
     * 当前页码
     */
    private int page_num;

    /**
     * 当前页的数量
     */
    private int page_size;

    /**
     * 是否还有更多数据
     */
    private boolean has_more;

    /**
     * 商家广告列表
     */
    private List<AdEntity> ad_list;

    /**
     * 商品分类列表
     */
    private List<GoodsclassEntity> goodsclass_list;

    public int getPage_num() {
        return page_num;
    }

    public int getPage_size() {
        return page_size;
    }

    public boolean getHas_more() {
        return has_more;
    }

    public List<AdEntity> getAd_list() {
        return ad_list;
    }

    public List<GoodsclassEntity> getGoodsclass_list() {
        return goodsclass_list;
    }

    @Override
    public String toString() {
        // Each list prints through its own toString, so the elements' toString output appears
        // inline, and a null list prints as null.
        return "DataEntity{"
                + "page_num=" + page_num
                + ", page_size=" + page_size
                + ", has_more=" + has_more
                + ", ad_list=" + ad_list
                + ", goodsclass_list=" + goodsclass_list
                + '}';
    }

}
