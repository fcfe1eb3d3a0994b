/*
 * Holds one chat group's details: its id, name, description, creation time (kept as a string),
 * owner id, member cap, and the public and approval flags. The constructor and all later changes
 * go through the setters, so the object is mutable and no value is checked. It is Serializable,
 * and toString prints all eight fields, putting the string ones in quotes.
 */
package com.calnovan.imsdk.entity;

import java.io.Serializable;

public class Group implements Serializable {
    /**
     * Kept constant so that Java serialization matches stored or sent Group objects against this
     * class. An incompatible change to the fields would need a new value here.
     */
    private static final long serialVersionUID = -5326200382656207091L;
    // 群Id
    private String groupId;
    // 群 名称
    private String groupName;
    // 群创建时间
    private String createDataTime;
    // 群管理员id
    private String ownerId;
    // 群 最大人数
    private int maxNumber;
    // 群 描述
    private String groupDesc;
    // 是否是公共 群
    private boolean isPublic;
    // 群是否需要管理员审核
    private boolean isApproval;

    /**
     * The arguments come in a different order from the fields: the description comes before the
     * creation time, and the owner id is last. Swapping two neighbouring String arguments still
     * compiles, but the values land in the wrong fields, because none of them is checked.
     */
    public Group(String groupid, String groupname,
                 String groupdescription, String createtime, int maxnumber, boolean ispublic,
                 boolean isapproval, String owner) {
        setGroupId(groupid);
        setGroupName(groupname);
        setGroupDesc(groupdescription);
        setCreateDataTime(createtime);
        setMaxNumber(maxnumber);
        setPublic(ispublic);
        setApproval(isapproval);
        setOwnerId(owner);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreateDataTime() {
        return createDataTime;
    }

    public void setCreateDataTime(String createDataTime) {
        this.createDataTime = createDataTime;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isApproval() {
        return isApproval;
    }

    public void setApproval(boolean isApproval) {
        this.isApproval = isApproval;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        // A null String field prints as the word null inside the quotes, for example
        // groupName='null'.
        return "Group{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", createDataTime='" + createDataTime + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", maxNumber=" + maxNumber +
                ", groupDesc='" + groupDesc + '\'' +
                ", isPublic=" + isPublic +
                ", isApproval=" + isApproval +
                '}';
    }
}
