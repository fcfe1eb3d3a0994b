/*
 * Response envelope for merchant lists; the fragment reads data.merchant_list as rows and data as
 * the list header.
 */
package com.calnovan.xinleju.business.around.merchant.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class MerchantListResponse extends O2oResponse{

    public MerchantList data;
}
