/*
 * Category list payload: the shared list header fields plus the categories in category_list.
 */
package com.calnovan.xinleju.business.around.merchant.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

public class MerchantCategoryList extends O2oListHeader{
    public List<MerchantCategory> category_list;
}
