/*
 * Response envelope whose data field holds a single merchant, used by the detail lookup.
 */
package com.calnovan.xinleju.business.around.merchant.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class MerchantResponse extends O2oResponse{
    public Merchant data;
}
