/*
 * Building entry that is passed between Android components as a Parcelable. writeToParcel writes
 * id, name and community_id in that order, and the protected Parcel constructor reads them back in
 * the same order.
 */
package com.calnovan.xinleju.business.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 楼栋（/v1/building_list 的 building_list 元素）。
 */
public class BuildingInfo implements Parcelable {
	public int id;
	public String name;
	public int community_id;
	public BuildingInfo() {}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.community_id);
	}
	/**
	 * Reads in the same int, string, int order that writeToParcel wrote. Changing the order on
	 * only one side gives each field the wrong value.
	 */
	protected BuildingInfo(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.community_id = in.readInt();
	}
	public static final Parcelable.Creator<BuildingInfo> CREATOR = new Parcelable.Creator<BuildingInfo>() {
		@Override
		public BuildingInfo createFromParcel(Parcel source) {
			return new BuildingInfo(source);
		}
		@Override
		public BuildingInfo[] newArray(int size) {
			return new BuildingInfo[size];
		}
	};
}
