/*
 * A page of orders plus a total count, with paging fields from O2oListHeader.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.util.List;

public class OrderList extends O2oListHeader {
	public List<Order> order_list;
	public int total_count;

}
