/*
 * Category page body: the parent's list header plus category_list of ActiveCategory entries.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

public class ActiveCategoryList extends O2oListHeader {

    public List<ActiveCategory> category_list;
}
