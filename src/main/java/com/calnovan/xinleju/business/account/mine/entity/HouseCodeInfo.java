/*
 * Holds one house record, made of an id, a building id, a name and a description, and makes it
 * Parcelable so it can be passed through a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and CREATOR rebuilds instances through that constructor.
 * equals and hashCode both use all four fields, and two null strings count as equal.
 */
package com.calnovan.xinleju.business.account.mine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 房屋
 *
 */
public final class HouseCodeInfo implements Parcelable {
	public int id;
	public int building_id;
	public String name;
	public String desc;
	public HouseCodeInfo() {}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order int, int, string, string must match the reads in the Parcel constructor, or
		// the values land in the wrong fields.
		dest.writeInt(this.id);
		dest.writeInt(this.building_id);
		dest.writeString(this.name);
		dest.writeString(this.desc);
	}
	protected HouseCodeInfo(Parcel in) {
		this.id = in.readInt();
		this.building_id = in.readInt();
		this.name = in.readString();
		this.desc = in.readString();
	}
	public static final Parcelable.Creator<HouseCodeInfo> CREATOR = new Parcelable.Creator<HouseCodeInfo>() {
		@Override
		public HouseCodeInfo createFromParcel(Parcel source) {
			return new HouseCodeInfo(source);
		}
		@Override
		public HouseCodeInfo[] newArray(int size) {
			return new HouseCodeInfo[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HouseCodeInfo that = (HouseCodeInfo) o;

		if (id != that.id) return false;
		if (building_id != that.building_id) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		return !(desc != null ? !desc.equals(that.desc) : that.desc != null);

	}

	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + building_id;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (desc != null ? desc.hashCode() : 0);
		return result;
	}
}
