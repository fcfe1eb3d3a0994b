/*
 * Groups products under one goods class, holding the class ID, the name and the list of
 * GoodsEntity items. setGoods_list keeps the list reference it is given, so later changes to the
 * caller's list show through getGoods_list.
 */
package com.calnovan.xinleju.business.shop2.entity;

import java.util.List;

/**
 * 商品分类信息
 */
public final class GoodsclassEntity {

    /**
     * 商品分类 ID
     */
    private long gc_uuid;

    /**
     * 商品分类名称
     */
    private String gc_name;

    /**
     * 商品信息
     */
    private List<GoodsEntity> goods_list;

    public long getGc_uuid() {
        return gc_uuid;
    }

    public String getGc_name() {
        return gc_name;
    }

    public List<GoodsEntity> getGoods_list() {
        return goods_list;
    }

    public void setGc_uuid(long gc_uuid) {
        this.gc_uuid = gc_uuid;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }

    public void setGoods_list(List<GoodsEntity> goods_list) {
        this.goods_list = goods_list;
    }

    @Override
    public String toString() {
        // Each product's own toString output is nested inside the goods_list part.
        return "GoodsclassEntity{"
                + "gc_uuid='" + gc_uuid + '\''
                + ", gc_name='" + gc_name + '\''
                + ", goods_list=" + goods_list
                + '}';
    }

}
