/*
 * Request body for addCollection2, written by Gson under these field names.
 */
package com.calnovan.xinleju.business.delivery.entity;

import java.io.Serializable;

public class CollectionCreate implements Serializable {

    public OriginCategory item_category;
    public ItemOrigin item_origin;
    public String phone_number;
    public CollectiongStatus collection_status;//REQUIRING.ING | WUYE_SIGNED.物业已签 | REQUIRE_TO_HOME.快递到家 | OWNER_SIGNED.业主已签
    public int uuid;
    public String waybill_num;
    public String image;

    /**
     * Gson writes each constant by its name; this set lacks DELIVERING, which CollectionItem's
     * enum has.
     */
    public enum CollectiongStatus {
        REQUIRING, WUYE_SIGNED, REQUIRE_TO_HOME, OWNER_SIGNED
    }
}
