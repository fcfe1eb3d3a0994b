/*
 * Typed response for getCollectionItems, wrapping one DeliveryTime.
 */
package com.calnovan.xinleju.business.delivery.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class DeliveryTimeResponse extends O2oResponse
{
    public DeliveryTime data;
}
