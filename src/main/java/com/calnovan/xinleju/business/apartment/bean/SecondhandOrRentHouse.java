/*
 * Holds one sale or rental listing summary, with every value as a String plus a list of tag
 * entries. SecondhandOrRentHouseList, RentHouseDetail and SecondhandHouseDetail all keep lists of
 * it.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

/**
 * 公寓版bean
 * 
 */
public class SecondhandOrRentHouse {
	/*
	 * {"propertyId":"06e1e6395a5e46d8a9e2313897fa4b5c" ,"headId":"",
	 * "reserveNum":0,"regionId":"4a90aa3d3d5b4f9d9241d0d4d5a40de3",
	 * "regionName" :"水岸公馆"
	 * ,"cityCode":"","cityName":"","sectionCode":"","sectionName"
	 * :"","apartmentOne":
	 * "1","apartmentTwo":"","apartmentThree":"","meterSquare":"123"
	 * ,"faceCode":"C","price":"120000","commissionType"
	 * :"0","commission":"","sourceType":"","type":"2","status":"0"
	 * ,"tags":[{"tagId":"0ebf8465b57c441b903620a6201fb406" ,
	 * "tagName":"次新房"},{ "tagId":"0ab47ee8e40e46f29f10f274b189d212"
	 * ,"tagName":"学区房"}]}
	 */

	public String propertyId;
	public String headId;
	public String regionId;
	public String regionName;
	public String cityCode;
	/**
	 * cityId sits beside cityCode, but toString prints only cityCode.
	 */
	public String cityId;
	public String cityName;
	public String sectionCode;
	public String sectionName;
	public String reserveNum;
	public String apartmentOne;
	public String apartmentTwo;
	public String apartmentThree;
	public String meterSquare;
	public String faceCode;
	public String price;
	public String commissionType;
	public String commission;
	public String sourceType;
	public String type;
	public String status;
	/**
	 * Each entry keys its values as tagId and tagName, unlike the id and name fields of
	 * RentHouseDetail.Tag.
	 */
	public ArrayList<Tag> tags;

	/**
	 * A non-static inner class, so each Tag holds a reference to its enclosing listing.
	 */
	public class Tag {
		public String tagId;
		public String tagName;

	}

	@Override
	public String toString() {
		// Joins the fields into one bracketed line by string concatenation. cityId and tags are
		// left out, and a null field prints as the word null.
		return "SecondhandOrRentHouse [propertyId=" + propertyId + ", headId="
				+ headId + ", regionId=" + regionId + ", regionName="
				+ regionName + ", cityCode=" + cityCode + ", cityName="
				+ cityName + ", sectionCode=" + sectionCode + ", sectionName="
				+ sectionName + ", reserveNum=" + reserveNum
				+ ", apartmentOne=" + apartmentOne + ", apartmentTwo="
				+ apartmentTwo + ", apartmentThree=" + apartmentThree
				+ ", meterSquare=" + meterSquare + ", faceCode=" + faceCode
				+ ", price=" + price + ", commissionType=" + commissionType
				+ ", commission=" + commission + ", sourceType=" + sourceType
				+ ", type=" + type + ", status=" + status + "]";
	}

}
