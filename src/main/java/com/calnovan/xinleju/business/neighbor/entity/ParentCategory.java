/*
 * Parent of an ActiveCategory; its own parent_category is a plain long, so the nesting stops at
 * this level.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import java.io.Serializable;

/**
 * @desc 列表里每条活动类别
 */
public class ParentCategory implements Serializable {

    public long uuid;
    public long parent_category;
    public String category_name;
    public long order;
    
    @Override
    public String toString() {
        return "ActiveCategory [uuid=" + uuid + ", categoryName=" + category_name + "]";
    }
}
