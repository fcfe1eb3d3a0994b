package com.calnovan.im;

import android.content.Context;
import android.os.RemoteException;

import com.calnovan.im.aidl.IXMPPEngine;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.im.xmppstack.packet.RosterPacket;
import com.calnovan.imsdk.IContactsMgr;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.entity.BuddyRequest;
import com.calnovan.imsdk.entity.Contact;

import java.util.ArrayList;

/**
 * 联系人管理接口实现类
 * 
 */
public class ContactsMgrImpl implements IContactsMgr {

	IXMPPEngine mStub;

	protected ContactsMgrImpl(Context context, IXMPPEngine stub) {
		mStub = stub;
	}

	@Override
	public boolean isAutoAcceptNewContactInvite() {
		return IMDatabaseUtils.getInstance().getAutoAccept();
	}

	@Override
	public void setAutoAcceptNewContactInvite(boolean autoAccept) {
		IMDatabaseUtils.getInstance().setAutoAccept(autoAccept);
	}

	@Override
	public ArrayList<Contact> getAllContacts() {
		return IMDatabaseUtils.getInstance().getAllContacts();
	}

	@Override
	public void inviteContact(String contactId, String inviteMessage,
			XYREASyncTaskCallBack cb) {
		// The connection is checked first, so an offline call fails before the id is validated.
		if (IMUtils.assertConnection(cb) && IMUtils.isValidUUID(contactId, cb)
				&& IMUtils.assertParamater(inviteMessage,
						EngineConfiguration.INVITE_MESSAGE_MAX_LEN, true, cb,
						"InviteMessage")) {
			try {
				mStub.sendInvite(contactId, null, inviteMessage, cb);
			} catch (RemoteException e) {

			}
		}
	}

	@Override
	public void removeContact(String contactId, XYREASyncTaskCallBack cb) {
		if (IMUtils.assertConnection(cb) && IMUtils.isValidUUID(contactId, cb)) {
			// Checked locally before calling the engine. An unknown id reports 415 and never
			// reaches mStub.
			RosterPacket.Item c = IMDatabaseUtils.getInstance().getContact(contactId);
			if (c == null) {
				if (cb != null) {
					try {
						cb.onFailed(415, "The user is not in your contacts list.");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					mStub.removeContact(contactId, cb);
				} catch (RemoteException e) {

				}
			}
		}
	}

	@Override
	public void remarkContact(String contactId, String remark,
			XYREASyncTaskCallBack cb) {
		// Local-only update, with no connection or id check. cb must not be null, since onSuccess
		// is called on it directly.
		IMDatabaseUtils.getInstance().updateContact(contactId, remark);
		try {
			cb.onSuccess("");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void declineContactInvite(String contactId, String reason,
			XYREASyncTaskCallBack cb) {
		if (IMUtils.assertConnection(cb) && IMUtils.isValidUUID(contactId, cb)
				&& IMUtils.assertParamater(reason,
						EngineConfiguration.REJECT_REASON_MAX_LEN, true, cb,
						"Reject message too long")) {
			try {
				mStub.ackInvite(contactId, false, reason, cb);
			} catch (RemoteException e) {

			}
		}
	}

	@Override
	public void acceptContactInvite(String contactId, XYREASyncTaskCallBack cb) {
		if (IMUtils.assertConnection(cb) && IMUtils.isValidUUID(contactId, cb)) {
			try {
				// Acceptance sends an empty reason; only decline carries text.
				mStub.ackInvite(contactId, true, "", cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public ArrayList<BuddyRequest> getAllContactInvitations() {
		return IMDatabaseUtils.getInstance().getBuddyRequest();
	}

	@Override
	public boolean markRequestAsRead(String[] contactId) {
		// All or nothing: a null or empty array, or any single invalid id, returns false before
		// the database is touched.
		if (contactId == null || contactId.length == 0) {
			return false;
		}
		for (String id : contactId) {
			if (!IMUtils.isValidUUID(id)) {
				return false;
			}
		}
		IMDatabaseUtils.getInstance().markRequestAsRead(contactId);
		return true;
	}

}
