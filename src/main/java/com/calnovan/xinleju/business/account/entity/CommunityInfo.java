/*
 * Community entry that is both Parcelable and Serializable. writeToParcel writes id, name, city_id
 * and wuye_id as int, string, int, string, and the Parcel constructor reads them in the same
 * sequence.
 */
package com.calnovan.xinleju.business.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 小区（/v1/community_list 的 community_list 元素，也是 /v1/community_info 的返回）。
 * Parcelable 用于 Bundle，Serializable 用于 PublishRange。
 */
public class CommunityInfo implements Parcelable, Serializable {
	public int id;
	public String name;
	public int city_id;
	/** "1" 表示有物业服务的小区 */
	public String wuye_id;
	public CommunityInfo() {}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.city_id);
		dest.writeString(this.wuye_id);
	}
	/**
	 * A Parcel stores no field names, so reads are matched to writes by position only. A new field
	 * has to be added at the same position in both methods.
	 */
	protected CommunityInfo(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.city_id = in.readInt();
		this.wuye_id = in.readString();
	}
	public static final Parcelable.Creator<CommunityInfo> CREATOR = new Parcelable.Creator<CommunityInfo>() {
		@Override
		public CommunityInfo createFromParcel(Parcel source) {
			return new CommunityInfo(source);
		}
		@Override
		public CommunityInfo[] newArray(int size) {
			return new CommunityInfo[size];
		}
	};
}
