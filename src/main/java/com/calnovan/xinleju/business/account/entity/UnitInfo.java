/*
 * Unit entry passed between components as a Parcelable. writeToParcel writes id and then name, and
 * the Parcel constructor reads them back in that order.
 */
package com.calnovan.xinleju.business.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单元（/v1/unit_list 的 unit_list 元素）。
 */
public class UnitInfo implements Parcelable {
	public int id;
	public String name;
	public UnitInfo() {}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
	}
	/**
	 * The read order must stay id and then name to match writeToParcel.
	 */
	protected UnitInfo(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
	}
	public static final Parcelable.Creator<UnitInfo> CREATOR = new Parcelable.Creator<UnitInfo>() {
		@Override
		public UnitInfo createFromParcel(Parcel source) {
			return new UnitInfo(source);
		}
		@Override
		public UnitInfo[] newArray(int size) {
			return new UnitInfo[size];
		}
	};
}
