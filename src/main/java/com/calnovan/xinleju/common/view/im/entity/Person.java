/*
 * Getter and setter data for one contact or chat entry, made Parcelable so it can be written to
 * and rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle the seven fields
 * in the same order; the three booleans travel as single bytes and the group as a Java-serialized
 * object.
 */
package com.calnovan.xinleju.common.view.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnovan.imsdk.entity.Group;

/**
 * 联系人列表与聊天界面中的一个会话对象：好友或群。
 * 群聊时 userID 为群 id，group 为该群。
 */
public class Person implements Parcelable {

	private String userID;
	private String name;
	// 分组字母
	private String sortLetters;
	// 是否是群
	private boolean isGroup;
	/**
	 * Written with writeSerializable, so Group must implement Serializable for writeToParcel to
	 * compile.
	 */
	private Group group;
	// 自己是否是群成员
	private boolean isGroupMember;
	// 是否被选中
	private boolean checked;

	public Person() {
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isGroup() {
		return isGroup;
	}

	/**
	 * Sets the flag only; setGroup(Group) below sets the object, and Java picks the overload by
	 * argument type, so setGroup(true) and setGroup(group) change different fields.
	 */
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public boolean isGroupMember() {
		return isGroupMember;
	}

	public void setGroupMember(boolean isGroupMember) {
		this.isGroupMember = isGroupMember;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userID);
		dest.writeString(this.name);
		dest.writeString(this.sortLetters);
		// 1 for true, 0 for false; the reader treats any nonzero byte as true.
		dest.writeByte(isGroup ? (byte) 1 : (byte) 0);
		dest.writeSerializable(this.group);
		dest.writeByte(isGroupMember ? (byte) 1 : (byte) 0);
		dest.writeByte(checked ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
	 * every later field.
	 */
	protected Person(Parcel in) {
		this.userID = in.readString();
		this.name = in.readString();
		this.sortLetters = in.readString();
		this.isGroup = in.readByte() != 0;
		this.group = (Group) in.readSerializable();
		this.isGroupMember = in.readByte() != 0;
		this.checked = in.readByte() != 0;
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild Person objects from a Parcel.
	 */
	public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
		@Override
		public Person createFromParcel(Parcel source) {
			return new Person(source);
		}

		@Override
		public Person[] newArray(int size) {
			return new Person[size];
		}
	};
}
