/*
 * Response bean for one new-house detail. data holds the property's text fields, a picture list
 * and a house-type list, all as strings. Every nested class overrides toString, so printing the
 * top-level bean walks through data into each picture and house-type entry.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

public class NewHouseDetaiBean {


	public String result;
	public String message;
	public Data data;
	public class Data{
		public String housename;//	楼盘名称	String
		public String houseprice;// 均价（元/平米）	String
		public String housetype;// 1.物业类型代码，2.户型代码	String
		public String housetitle;// 房源标题	String
		public String commission; //佣金
		public String sellFloorPhoneService;//银行放款周期 （天）
		public String sellFloorPhone; //卖方代理公司电话
		public String realSellFloor;//真实卖方代理公司
		public String floorAddress;//该楼盘的实际地址（公司位置）
		public String activeStartTime;
		public String activeEndTime;
		public String houseallprice;// 总价（万元）	String
		public String housearea;// 面积范围：（60-80平）	String
		public String housestructure;// 房屋结构	String
		public String housesproperty;// 产权	String
		public String housestid;// 楼盘id	String
		public String housestlat;//楼盘纬度	String
		public String housestlon;//楼盘经度	String
		public String consultationtel;//楼盘咨询电话	String
		public String buildingdes;// 楼盘介绍	String
		public String area;// 所在区域	String
		public String active;// 是否活动中	String
		public ArrayList<Imglist> imglist;
		public ArrayList<Housetypelist> housetypelist;
		/**
		 * Prints the scalar fields in an order that differs from their declaration, then the two
		 * lists. ArrayList.toString calls each element's own override, so pictures and house types
		 * print their fields rather than object hashes.
		 */
		@Override
		public String toString() {
			return "Data [housename=" + housename + ", houseprice="
					+ houseprice + ", housetype=" + housetype
					+ ", housetitle=" + housetitle + ", houseallprice="
					+ houseallprice + ", housearea=" + housearea
					+ ", housestructure=" + housestructure
					+ ", housesproperty=" + housesproperty + ", housestid="
					+ housestid + ", housestlat=" + housestlat
					+ ", housestlon=" + housestlon + ", consultationtel="
					+ consultationtel+ ", commission=" + commission + ", buildingdes=" + buildingdes
					+ ", area=" + area + ", active=" + active
					+ ", sellFloorPhoneService=" + sellFloorPhoneService + ", sellFloorPhone="+ sellFloorPhone + ", realSellFloor=" + realSellFloor
					+ ", floorAddress=" + floorAddress + ", activeStartTime="
					+ activeStartTime + ", activeEndTime=" + activeEndTime+", imglist="
					+ imglist + ", housetypelist=" + housetypelist + "]";
		}
		
	

	}
	public class Imglist {
		public String imgid;//图片id	String
		public String imgurl;//图片路径	String
		/**
		 * Called element by element when Data prints its imglist.
		 */
		@Override
		public String toString() {
			return "Imglist [imgid=" + imgid + ", imgurl=" + imgurl + "]";
		}
		
	}
	public class Housetypelist {
		public String houseid;//房源id	String
		public String housearea;// 面积	String
		public String houseaddress;//朝向	String
		public String areasection;//面积区间	String
		public String imgurl;// 户型图路径	String
		/**
		 * Called element by element when Data prints its housetypelist.
		 */
		@Override
		public String toString() {
			return "Housetypelist [houseid=" + houseid + ", housearea="
					+ housearea + ", houseaddress=" + houseaddress
					+ ", areasection=" + areasection + ", imgurl=" + imgurl
					+ "]";
		}
		
	}
	/**
	 * A missing data prints as "null", because string concatenation converts a null reference
	 * without throwing.
	 */
	@Override
	public String toString() {
		return "NewHouseDetaiBean [result=" + result + ", message=" + message
				+ ", data=" + data + "]";
	}
}
