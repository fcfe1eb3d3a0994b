/*
 * Paging fields inherited by list payloads such as OrderList.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class O2oListHeader {

	/**
	 * 已展示的页码
	 */
	public int page_num;

	/**
	 * 是否有更多数据
	 */
	public boolean has_more;

}
