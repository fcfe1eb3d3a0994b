/*
 * Activity category read from the server, with a one-level nested parent whose own parent_category
 * is just a long id.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import java.io.Serializable;

/**
 * @desc 活动列表类别数据bean类
 */
public class ActiveCategory implements Serializable {

    public long uuid;
    public ParentCategory parent_category;
    public String category_name;
    public long order;
    
    @Override
    public String toString() {
        return "ActiveCategory [uuid=" + uuid + ", categoryName=" + category_name + "]";
    }

}
