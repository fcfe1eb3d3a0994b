/*
 * Reply for getAllCampaignCategories; data holds the ActiveCategoryList page.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class ActivityCategoryListResponse extends O2oResponse {

    public ActiveCategoryList data;
}
