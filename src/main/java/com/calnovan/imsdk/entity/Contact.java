package com.calnovan.imsdk.entity;

import java.io.Serializable;

/**
 * 联系人 (also a group member).
 */
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;
    // 联系人Id
    private String contactId;
    // 联系人名称
    private String contactName;

    public Contact(String contactId, String contactName) {
        this.contactId = contactId;
        this.contactName = contactName;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }
}
