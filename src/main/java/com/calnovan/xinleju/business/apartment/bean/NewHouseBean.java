/*
 * Serializable response bean for a page of new houses. data holds the next page number, a total
 * count, house entries and image entries, with every field stored as a string.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewHouseBean implements Serializable{

	public String result;
	public String message;
	public Data data;
	public class Data implements Serializable{
		public String nextPageNum;
		public String maxnum;
		public ArrayList<HouseList> houselist;
		public ArrayList<ImgList> imglist;
	}
	/**
	 * Price, area and commission are strings, for example hireGold "0.02", and are parsed by
	 * whoever displays or computes with them.
	 */
	public class HouseList implements Serializable{
		public String houseid;
		public String hireGold;//理财师佣金Sting"0.02"
		public String prizeWithout;//	奖励模式String"无奖罚"
		public String housetitle;
		public String  imgurl;
		public String floorLable;
		public String averagePrivce;
		public String floorArea;
		public String  housedes;
	}
	public class ImgList  implements Serializable{
		public String imgid;
		public String houseid;
		public String buildingdes;
		public String gameurl;
		public String  imgurl;
	}
	/**
	 * data is printed through Object's default toString because Data declares no override, so the
	 * output shows a class name and hash rather than the house entries.
	 */
	@Override
	public String toString() {
		return "NewHouseBean [result=" + result + ", message=" + message
				+ ", data=" + data + "]";
	}
	
	
	
}
