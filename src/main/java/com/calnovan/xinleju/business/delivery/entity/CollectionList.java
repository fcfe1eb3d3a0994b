/*
 * Holds one page of collection items with header fields inherited from O2oListHeader.
 */
package com.calnovan.xinleju.business.delivery.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.ArrayList;

public class CollectionList extends O2oListHeader {

	/**
	 * Counts arrive with the page and are not computed from item_list.
	 */
	public int all_count;
	public int undisposed_count;
	public int signed_count;
	public int unsigned_count;
	public ArrayList<CollectionItem> item_list;
}
