/*
 * List item for the city or community picker, holding a name, an id and the group letter, each
 * with a setter. As a Parcelable, writeToParcel writes name, id and sortLetters as strings in that
 * order, and the Parcel constructor reads them back in the same order.
 */
package com.calnovan.xinleju.business.attestationcity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市或小区列表的一项：名称、id 和所在分组的首字母（A-Z，其他为 "#"）
 */
public class SortModel implements Parcelable {

	private String name;
	private String id;
	private String sortLetters;

	public SortModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.id);
		dest.writeString(this.sortLetters);
	}

	/**
	 * Every field is a string, so a swapped read order does not fail. It silently puts the id into
	 * name and the name into id.
	 */
	protected SortModel(Parcel in) {
		this.name = in.readString();
		this.id = in.readString();
		this.sortLetters = in.readString();
	}

	public static final Parcelable.Creator<SortModel> CREATOR = new Parcelable.Creator<SortModel>() {
		@Override
		public SortModel createFromParcel(Parcel source) {
			return new SortModel(source);
		}

		@Override
		public SortModel[] newArray(int size) {
			return new SortModel[size];
		}
	};
}
