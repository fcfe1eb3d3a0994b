/*
 * Contact entry with a name and a phone number. sortKey and select are transient, so Java
 * serialization skips them and only customerName and customerTel are carried.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;

/**
 * 推荐客户（手机联系人或手工填写）。作为 GetNewHouseRecommend.customerList 的元素发送时，
 * 只有 customerName 与 customerTel 两个键；排序字母与选中状态只在界面上使用。
 */
public class NewHouseContacts implements Serializable {

	/**
	 * getName/setName and getNumber/setNumber read and write these two fields. When the object is
	 * serialized by field, the field names customerName and customerTel are what appear, not the
	 * accessor names.
	 */
	private String customerName;//姓名
	private String customerTel;//电话
	private transient String sortKey;//排序字母
	private transient boolean select;//是否选中

	public String getName() {
		return customerName;
	}

	public void setName(String name) {
		this.customerName = name;
	}

	public String getNumber() {
		return customerTel;
	}

	public void setNumber(String number) {
		this.customerTel = number;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
