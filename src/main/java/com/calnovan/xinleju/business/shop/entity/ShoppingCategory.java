/*
 * Item category with a nullable Integer uuid and a name; toString labels them uuid and
 * categoryName.
 */
package com.calnovan.xinleju.business.shop.entity;

import java.io.Serializable;

public class ShoppingCategory implements Serializable{
    
    public Integer uuid;
    
    public String category_name;//闲置分类名

    @Override
    public String toString() {
        return "ShoppingCategory [uuid=" + uuid + ", categoryName=" + category_name + "]";
    }
    
}
