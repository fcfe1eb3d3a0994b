/*
 * One page of items: the O2oListHeader fields, total_count and the shopping_list entries.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

public class ShopingList extends O2oListHeader{
	
	public int total_count;//商圈闲置总数
    public List<Shopping> shopping_list;

}
