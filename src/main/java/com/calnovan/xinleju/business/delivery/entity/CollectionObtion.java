/*
 * Request body for updateCollection2, which marks an item owner-signed.
 */
package com.calnovan.xinleju.business.delivery.entity;

public class CollectionObtion
{
    public String collection_status;
    public ItemOrigin itemOrigin;

    public CollectionObtion()
    {
        // Stores the enum constant's name as a plain string, so the body sends "OWNER_SIGNED".
        this.collection_status = CollectionItem.CollectiongStatus.OWNER_SIGNED.toString();
    }
}
