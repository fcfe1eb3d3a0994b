/*
 * City entry that can travel as a Parcelable in a Bundle or as a Serializable. writeToParcel
 * writes id, city_name and province_name as strings in that order, and the protected constructor
 * reads them back in the same order.
 */
package com.calnovan.xinleju.business.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 城市（/v1/city_list 的 city_list 元素）。
 * Parcelable 用于 Bundle，Serializable 用于 PublishRange。
 */
public class CityInfo implements Parcelable, Serializable {
	public String id;
	public String city_name;
	public String province_name;
	public CityInfo() {}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.city_name);
		dest.writeString(this.province_name);
	}
	/**
	 * Must mirror writeToParcel field for field. All three fields are strings, so a swapped read
	 * does not fail but silently puts one value into another field.
	 */
	protected CityInfo(Parcel in) {
		this.id = in.readString();
		this.city_name = in.readString();
		this.province_name = in.readString();
	}
	public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
		@Override
		public CityInfo createFromParcel(Parcel source) {
			return new CityInfo(source);
		}
		@Override
		public CityInfo[] newArray(int size) {
			return new CityInfo[size];
		}
	};
}
