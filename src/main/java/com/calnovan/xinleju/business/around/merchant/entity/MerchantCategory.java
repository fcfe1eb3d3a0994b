/*
 * Serializable category id and name; the fragment stores it in its arguments and lists merchants
 * by its uuid.
 */
package com.calnovan.xinleju.business.around.merchant.entity;

import java.io.Serializable;

public class MerchantCategory implements Serializable{
    public long    uuid;
    public String  category_name; // 分类名称
    
    @Override
    public String toString() {
        return "MerchantCategory [uuid=" + uuid + ", categoryName=" + category_name + "]";
    }
    public MerchantCategory(long uuid, String categoryName) {
        this.uuid = uuid;
        this.category_name = categoryName;
    }
    
    /**
     * The id-only form leaves category_name null.
     */
    public MerchantCategory(long id) {
        this.uuid = id;
    }
}
