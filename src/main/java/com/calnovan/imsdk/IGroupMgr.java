package com.calnovan.imsdk;

import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.Group;

import java.util.ArrayList;

/**
 * 群组管理接口
 */
public interface IGroupMgr {

    ArrayList<Group> getAllGroups();

    void createGroup(String groupName, String groupDesc, boolean isPublic, boolean isApprove, int maxMember,
                     XYREASyncTaskCallBack cb);

    void createGroup(String groupName, String groupDesc, boolean isPublic, boolean isApprove, XYREASyncTaskCallBack cb);

    void deleteGroup(String groupid, XYREASyncTaskCallBack cb);

    void applyToJoinGroup(String groupId, String message, XYREASyncTaskCallBack cb);

    void acceptGroupInvitation(String groupid, String userid, XYREASyncTaskCallBack cb);

    void declineGroupInvitation(String groupid, String userid, XYREASyncTaskCallBack cb);

    void updateGroupName(String groupid, String groupName, XYREASyncTaskCallBack cb);

    void updateGroupDescription(String groupid, String groupDesc, XYREASyncTaskCallBack cb);

    void updateGroupInfo(String groupid, String groupName, String groupDesc, int maxMember, XYREASyncTaskCallBack cb);

    Group getGroupInfo(String groupId);

    ArrayList<Contact> getAllGroupMembers(String groupId);

    void inviteUserToGroup(String groupId, String[] contactId, String inviteMessage, XYREASyncTaskCallBack cb);

    void removeMemberFromGroup(String groupId, String contactId, String reason, XYREASyncTaskCallBack cb);

    void quitFromGroup(String groupId, XYREASyncTaskCallBack cb);

    void abdicatAdministrationTo(String groupId, String userId, XYREASyncTaskCallBack cb);

    String getGroupName(String groupID);
}
