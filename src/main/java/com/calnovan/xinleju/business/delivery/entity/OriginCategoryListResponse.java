/*
 * Typed response for getItemCategories; the category list is in data.
 */
package com.calnovan.xinleju.business.delivery.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class OriginCategoryListResponse extends O2oResponse {
	public OriginCategoryList data;
}
