/*
 * Validates group-management requests on the client, then forwards the accepted ones to the remote
 * XMPP engine through mStub; read-only queries are answered from the local IMDatabaseUtils store
 * instead. Each mutating method chains its checks with &&, so they run left to right and the first
 * failure reports a code to the callback and stops the rest: 407 no connection, 415 bad parameter,
 * 417 group missing, 410 not admin, 419 bad member limit. A RemoteException from the engine call
 * is only printed, so the callback hears nothing in that case. The update methods reread the
 * stored Group to refill the fields the caller did not change.
 */
package com.calnovan.im;

import android.content.Context;
import android.os.RemoteException;

import com.calnovan.im.aidl.IXMPPEngine;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.imsdk.IGroupMgr;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.Group;

import java.util.ArrayList;

public class GroupChatMgrImpl implements IGroupMgr {

	protected GroupChatMgrImpl(Context context, IXMPPEngine stub) {
		mStub = stub;
		mContext = context;

	}

	Context mContext;
	/**
	 * Binder proxy to the engine; every request that passes validation goes through it, and each
	 * of its calls can throw RemoteException.
	 */
	IXMPPEngine mStub;

	@Override
	public ArrayList<Group> getAllGroups() {

		return IMDatabaseUtils.getInstance().getAllGroups();
	}

	@Override
	public void createGroup(String groupName, String groupDesc,
			boolean isPublic, boolean isApprove, int maxMember,
			XYREASyncTaskCallBack cb) {

		// The connection is checked first, so when offline only 407 is reported even if the name
		// is also bad; the description may be null but never longer than its limit.
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupName,
						EngineConfiguration.GROUP_NAME_MAX_LEN, false, cb,
						"Group Name")
				&& IMUtils.assertParamater(groupDesc,
						EngineConfiguration.GROUP_DESC_MAX_LEN, true, cb,
						"Group Description")
				&& checkMaxGroupLimit(maxMember, cb))
			try {
				mStub.createGroup(groupName, groupDesc, isPublic, isApprove,
						maxMember, cb);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
	}

	@Override
	public void createGroup(String groupName, String groupDesc,
			boolean isPublic, boolean isApprove, XYREASyncTaskCallBack cb) {
		// The default limit still passes through checkMaxGroupLimit in the full overload.
		createGroup(groupName, groupDesc, isPublic, isApprove, EngineConfiguration.GROUP_DEFAULT_MEMBER_LIMIT, cb);
	}

	@Override
	public void deleteGroup(String groupid, XYREASyncTaskCallBack cb) {

		// Deleting needs the group in the local store and the current user recorded there as its
		// admin; checkPriviledge validates the id a second time.
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupid,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id") && checkGroupExist(groupid, cb)
				&& checkPriviledge(groupid, cb))
			try {
				mStub.deleteGroup(groupid, cb);
			} catch (RemoteException e) {

				e.printStackTrace();
			}

	}

	@Override
	public void applyToJoinGroup(String groupId, String message,
			XYREASyncTaskCallBack cb) {
		// The join message may be null but must be at most 1000 characters.
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupId,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id")
				&& IMUtils.assertParamater(message,
						1000, true, cb,
						"Request Join Message")
				&& checkGroupExist(groupId, cb))
			try {
				mStub.joinGroup(groupId, cb);
			} catch (RemoteException e) {

				e.printStackTrace();
			}

	}

	@Override
	public void acceptGroupInvitation(String groupid, String userid,
			XYREASyncTaskCallBack cb) {

		// Approving a join needs admin rights; userid only has to be non-empty with a local part
		// within UUID_LEN, so both a bare id and a full JID pass.
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupid,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id")
				&& IMUtils.isValidUUID(userid, cb)
				&& checkGroupExist(groupid, cb) && checkPriviledge(groupid, cb))
			try {
				mStub.processJoin(groupid, userid, true, cb);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void declineGroupInvitation(String groupid, String userid,
			XYREASyncTaskCallBack cb) {
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupid,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id")
				&& IMUtils.isValidUUID(userid, cb)
				&& checkGroupExist(groupid, cb) && checkPriviledge(groupid, cb))
			try {
				// Same checks as acceptance; false makes the engine call a rejection.
				mStub.processJoin(groupid, userid, false, cb);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void updateGroupName(String groupid, String groupName,
			XYREASyncTaskCallBack cb) {

		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupid,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id")
				&& IMUtils.assertParamater(groupName,
						EngineConfiguration.GROUP_NAME_MAX_LEN, false, cb,
						"Group Name")) {
			// The stored group supplies description, visibility, approval and member limit so that
			// only the name changes; with no stored row, assertGroupInfo reports 417.
			Group groupinfo = IMDatabaseUtils.getInstance().getGroupInfo(
					groupid);
			if (assertGroupInfo(groupinfo, cb))
				try {
					mStub.updateGroup(groupid, groupName,
							groupinfo.getGroupDesc(), groupinfo.isPublic(),
							groupinfo.isApproval(), groupinfo.getMaxNumber(), cb);
				} catch (RemoteException e) {

					e.printStackTrace();
				}

		}

	}

	@Override
	public void updateGroupDescription(String groupid, String groupDesc,
			XYREASyncTaskCallBack cb) {

		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupid,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id")
				&& IMUtils.assertParamater(groupDesc,
						EngineConfiguration.GROUP_DESC_MAX_LEN, true, cb,
						"Group Description")) {
			Group groupinfo = IMDatabaseUtils.getInstance().getGroupInfo(
					groupid);
			if (assertGroupInfo(groupinfo, cb))
				try {
					// Only the description is replaced; the name and the other settings are copied
					// from the stored group.
					mStub.updateGroup(groupid, groupinfo.getGroupName(),
							groupDesc, groupinfo.isPublic(),
							groupinfo.isApproval(), groupinfo.getMaxNumber(), cb);
				} catch (RemoteException e) {

					e.printStackTrace();
				}

		}
	}

	@Override
	public void updateGroupInfo(String groupid, String groupName,
			String groupDesc, int maxMember, XYREASyncTaskCallBack cb) {
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupid,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id")
				&& IMUtils.assertParamater(groupName,
						EngineConfiguration.GROUP_NAME_MAX_LEN, false, cb,
						"Group Name")
				&& IMUtils.assertParamater(groupDesc,
						EngineConfiguration.GROUP_DESC_MAX_LEN, true, cb,
						"Group Description") && checkMaxGroupLimit(maxMember, cb)) {
			Group groupinfo = IMDatabaseUtils.getInstance().getGroupInfo(
					groupid);
			if (assertGroupInfo(groupinfo, cb))
				try {
					// Visibility and approval still come from the stored group, while the new
					// member limit was range-checked above.
					mStub.updateGroup(groupid, groupName, groupDesc,
							groupinfo.isPublic(), groupinfo.isApproval(),
							maxMember, cb);
				} catch (RemoteException e) {

					e.printStackTrace();
				}

		}
	}

	@Override
	public Group getGroupInfo(String groupId) {
		// A null callback makes an empty or too-long id silently yield null; no connection is
		// needed because the answer is local.
		return IMUtils.assertParamater(groupId,
				EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id") ? IMDatabaseUtils
				.getInstance().getGroupInfo(groupId) : null;
	}

	@Override
	public ArrayList<Contact> getAllGroupMembers(String groupId) {

		// Returns null without querying members when the id is invalid or the group is not stored
		// locally; no connection check runs.
		return IMUtils.assertParamater(groupId,
				EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")
				&& checkGroupExist(groupId, null) ? IMDatabaseUtils
				.getInstance().getAllGroupMember(groupId) : null;
	}

	@Override
	public void inviteUserToGroup(String groupId, String[] contactId,
			String inviteMessage, XYREASyncTaskCallBack cb) {
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupId,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id") && checkGroupExist(groupId, cb)) {
			// A null or empty array is rejected with 415 before any id is examined.
			if (null == contactId || contactId.length == 0) {
				if (null != cb) {
					try {
						cb.onFailed(415, "contactId is null or zero!");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				// any invalid contact id aborts the invitation and is reported to the callback
				for (String id : contactId)
					if (!IMUtils.isValidUUID(id, cb))
						return;

				try {
					// The whole array goes to the engine in one call, only after every id passed.
					mStub.inviteGroup(groupId, contactId, cb);

				} catch (RemoteException e) {

					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void removeMemberFromGroup(String groupId, String contactId,
			String reason, XYREASyncTaskCallBack cb) {
		// Privilege is checked before the target id, so a non-admin gets 410 even when contactId
		// is also invalid.
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupId,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id") && checkGroupExist(groupId, cb)
				&& checkPriviledge(groupId, cb)
				&& IMUtils.isValidUUID(contactId, cb))
			try {
				mStub.kickoffGroup(groupId, contactId, cb);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
	}

	@Override
	public void quitFromGroup(String groupId, XYREASyncTaskCallBack cb) {
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupId,
				EngineConfiguration.GROUP_ID_MAX_LEN, false, cb, "Group Id")
				&& checkGroupExist(groupId, cb))
			try {
				// Leaving needs only a connection, a valid id and a locally stored group; there is
				// no admin check.
				mStub.quitGroup(groupId, cb);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
	}

	@Override
	public void abdicatAdministrationTo(String groupId, String userId,
			XYREASyncTaskCallBack cb) {
		if (IMUtils.assertConnection(cb)
				&& IMUtils.assertParamater(groupId,
						EngineConfiguration.GROUP_ID_MAX_LEN, false, cb,
						"Group Id") && checkGroupExist(groupId, cb)
				&& IMUtils.isValidUUID(userId, cb))
			try {
				// Existence and the target id are the only local checks before handing admin
				// rights to userId.
				mStub.abdicateGroup(groupId, userId, cb);

			} catch (RemoteException e) {

				e.printStackTrace();
			}
	}

	private boolean checkPriviledge(String groupid, XYREASyncTaskCallBack cb) {
		boolean ret = false;
		if (IMUtils.assertParamater(groupid,
				EngineConfiguration.GROUP_ID_MAX_LEN, false, cb, "Group Id")) {

			// Admin status is read from the local store for the logged-in user's bare id, so it is
			// only as current as that store.
			ret = IMDatabaseUtils.getInstance().isGroupAdmin(groupid,
					XYREIMService.getBareUserID());

			if (!ret && null != cb)
				try {
					cb.onFailed(
							410,
							"You are not adminstration!");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

		}
		return ret;
	}

	/**
	 * Reports 417 when the store had no row for the group; this is the same code as
	 * checkGroupExist, with a different message.
	 */
	private boolean assertGroupInfo(Group groupinfo, XYREASyncTaskCallBack cb) {
		boolean ret;
		if (null == groupinfo) {
			ret = false;
			if (null != cb)
				try {
					cb.onFailed(417,
							"Group no found");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
		} else
			ret = true;
		return ret;
	}

	private boolean checkGroupExist(String groupid, XYREASyncTaskCallBack cb) {
		boolean ret;
		// Unlike checkPriviledge, this does not validate the id itself, so callers run
		// assertParamater first.
		if (!IMDatabaseUtils.getInstance().isGroupExist(groupid)) {
			if (null != cb)
				try {
					cb.onFailed(417,
							"Group no exist!");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			ret = false;
		} else
			ret = true;
		return ret;
	}

	// a group needs between 2 and 500 members
	private boolean checkMaxGroupLimit(int maxMember, XYREASyncTaskCallBack cb) {
		boolean ret = true;

		// Together these reject everything below 2: 0 and 1 both fail with 419, and 2 passes if it
		// is within GROUP_MAX_MEMBER_LIMIT.
		if (maxMember <= 0 || maxMember == 1 || maxMember > EngineConfiguration.GROUP_MAX_MEMBER_LIMIT) {

			ret = false;
			if (null != cb)
				try {
					cb.onFailed(419,
							"Maximal member quantity is over limit.");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}

		return ret;
	}

	@Override
	public String getGroupName(String groupID) {
		// No validation or connection check runs; the name comes straight from the local store.
		return IMDatabaseUtils.getInstance().getGroupName(groupID);
	}

}
