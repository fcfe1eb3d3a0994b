/*
 * Payload of getCollectionItems, holding only the schedule time.
 */
package com.calnovan.xinleju.business.delivery.entity;

public class DeliveryTime
{
    public String delivery_schedule_time;
}
