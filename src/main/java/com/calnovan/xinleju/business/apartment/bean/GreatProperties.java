/*
 * Response bean whose result groups featured listings into second-hand sale, rental and new-house
 * lists, plus an image list that reuses NewHouseBean.ImgList.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

public class GreatProperties extends BaseResponse {
	public Result result;
	public class Result{
		public ArrayList<GreatSaleProperty> greatSaleProperties; //二手房
		/**
		 * Rental entries share the GreatSaleProperty type with sale entries, so both carry tags,
		 * sourceType and commission fields.
		 */
		public ArrayList<GreatSaleProperty> greatRentProperties; //二手租
		public ArrayList<NewGreatProperty> newGreatProperties; //新房
		public ArrayList<NewHouseBean.ImgList> imglist;
		public class GreatSaleProperty{
			public String cityName;	// 城市名	
			public String regionName;	// 小区名	
			public String meterSquare;	// 面积	
			public String price;	// 价格	
			public String apartmentOne;	// 房间数	
			public String apartmentTwo;	// 房间厅数	
			public String faceCode;	// 朝向code	
			public String sectionName;	// 板块	
			public String headId;	// 头像	
			public String propertyId;
			/**
			 * 标签集合
			 */
			public ArrayList<SecondhandOrRentHouse.Tag> tags;
			public String sourceType;
			public String commission;  //佣金
			public String commissionType; //佣金类型
		}
		/**
		 * New-house entries keep price and commission as strings, so any arithmetic needs a parse
		 * first.
		 */
		public class NewGreatProperty{
			public String headUrl;//头像
			public String itemName;//楼盘名称
			public String sectionName;//区域
			public String price;//平均价格
			public String commission;//佣金
			public String propertyId;
		}
	}
}
