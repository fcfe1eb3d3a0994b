/*
 * Holds one collection record returned in CollectionResponse.data.
 */
package com.calnovan.xinleju.business.delivery.entity;

public class Collection
{
    public OriginCategory item_category;
    public ItemOrigin item_origin;
    public String phone_number;
    public CollectionItem collection_item;
    public String waybill_num;

}
