/*
 * Holds the origin list payload, with header fields from O2oListHeader.
 */
package com.calnovan.xinleju.business.delivery.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.ArrayList;

public class OriginList extends O2oListHeader {

	public ArrayList<ItemOrigin> item_origin_list;
}
