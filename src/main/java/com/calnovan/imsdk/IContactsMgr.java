package com.calnovan.imsdk;

import com.calnovan.imsdk.entity.BuddyRequest;
import com.calnovan.imsdk.entity.Contact;

import java.util.ArrayList;

/**
 * 联系人管理接口
 */
public interface IContactsMgr {

    boolean isAutoAcceptNewContactInvite();

    void setAutoAcceptNewContactInvite(boolean autoAccept);

    ArrayList<Contact> getAllContacts();

    void inviteContact(String contactId, String inviteMessage, XYREASyncTaskCallBack cb);

    void removeContact(String contactId, XYREASyncTaskCallBack cb);

    void remarkContact(String contactId, String remark, XYREASyncTaskCallBack cb);

    void declineContactInvite(String contactId, String reason, XYREASyncTaskCallBack cb);

    void acceptContactInvite(String contactId, XYREASyncTaskCallBack cb);

    ArrayList<BuddyRequest> getAllContactInvitations();

    boolean markRequestAsRead(String[] contactId);
}
