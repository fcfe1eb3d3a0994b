package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Detail of a rental listing. Its Tag and Pics types are also used by SecondhandHouseDetail, so
 * renaming their fields changes both details.
 */
public class RentHouseDetail extends BaseResponse {
	/*
	 * 接口名称 接口说明 请求方式 路径 
	 * headId 头像 
	 * regionId 小区ID 
	 * regionName 小区名称 
	 * longitude 经度 
	 * latitude 纬度 
	 * address 地址 
	 * apartmentOne 一室 
	 * apartmentTwo 二室
	 * apartmentThree 三室 
	 * meterSquare 面积(平方米) 
	 * faceCode 朝向 
	 * years 建筑年代 
	 * decorationName 装修名称 
	 * floor 所处楼层第几层 
	 * totalFloor 所处楼层总共楼层 
	 * houseType 物业类型 
	 * houseTypeName 物业类型名称 
	 * propertyRight 产权性质 
	 * price 价格 
	 * propertyExpenses 物业费 
	 * commissionType 佣金类型 
	 * commission 佣金 
	 * houseDescription 房子描述 
	 * leaseType 租售类型 
	 * leaseTypeName 租售类型名称 
	 * sourceType 房源类型 ??
	 * rentType 租赁方式 
	 * rentTypeName 租赁方式名称 
	 * status 状态 
	 * imUuid IMUUID userId ownerTel ownerName propertyId decoration
	 * 
	 * apartmentOne 一室 必填
	 * 
	 * apartmentTwo 二室
	 * 
	 * apartmentThree 三室
	 * 
	 * meterSquare 面积(平方米) 必填
	 * 
	 * faceCode 朝向 必填
	 * 
	 * years 建筑年代
	 * 
	 * decorationName 装修
	 * 
	 * floor 所处楼层第几层
	 * 
	 * totalFloor 所处楼层总共楼层
	 * 
	 * houseType 物业类型
	 * 
	 * houseTypeName 物业类型名称
	 * 
	 * propertyRight 产权性质
	 * 
	 * price 价格 必填
	 * 
	 * propertyExpenses 物业费
	 * 
	 * commissionType 佣金类型 必填
	 * 
	 * commission 佣金 必填
	 * 
	 * houseDescription 房子描述
	 * 
	 * leaseType 租售类型 必填
	 * 
	 * leaseTypeName 租售类型名称
	 * 
	 * sourceType 房源类型 必填
	 * 
	 * rentType 租赁方式
	 * 
	 * rentTypeName 租赁方式名称 status 状态 必填
	 */
	public Result result;

	/**
	 * Numbers, coordinates and times are all strings here, so parse them before arithmetic or
	 * sorting; any field left unset stays null.
	 */
	public class Result {
		public String headId;
		public String propertyId;
		public String publisherId;
		public String regionId;
		public String regionName;
		public String longitude;
		public String latitude;
		public String address;
		public String apartmentOne;
		public String apartmentTwo;
		public String apartmentThree;
		public String meterSquare;
		public String faceCode;		
		public String years;
		public String decorationName;		
		public String floor;
		public String totalFloor;
		public String houseType;
		public String houseTypeName;		
		public String propertyRight;
		public String price;
		public String propertyExpenses;
		public String commissionType;
		public String commission;
		public String houseDescription;
		public String leaseType;
		public String leaseTypeName;
		public String sourceType;
		public String rentType;
		public String rentTypeName;
		public String status;
		public String imUuid;
		public String ownerTel;
		public String decoration;
		public String ownerName;
		public String unitNo;
		public String buildingNo;
		public String room;
		/**
		 * These counts are stored as text and are kept separately from the sameRegionId and
		 * similarProperty lists below.
		 */
		public String sameRegionNum;
		public String similarPropertiesNum;
		public ArrayList<ReserveRent> reserveRent;
		public String totalLookNum;
		public String useLookNum;
		public ArrayList<RentHouseDetail.Facility> facilities;
		public ArrayList<RentHouseDetail.Tag> tags;
		/**
		 * sameRegionId holds SecondhandOrRentHouse entries, the same summary type the list screens
		 * use.
		 */
		public ArrayList<SecondhandOrRentHouse> sameRegionId;
		public ArrayList<SecondhandOrRentHouse> similarProperty;
		public ArrayList<RentHouseDetail.Pics> pics;
		public String publishTime;
	}

	/**
	 * picId 图片ID picDescription 图片描述
	 */
	public class Pics {

		public String picId;

		/**
		 * Named picDescription here, while the publish requests send description through
		 * PublishLease.Pics.
		 */
		public String picDescription;

	}

	/**
	 * name 配置名称
	 *
	 */
	public class Facility {
		public String id;

		public String name;
	}

	/**
	 * id 标签ID name 标签名称
	 */
	public class Tag {
		/**
		 * Tag keys here are id and name; SecondhandOrRentHouse.Tag uses tagId and tagName instead.
		 */
		public String id;

		public String name;
	}

	/**
	 * A Serializable inner class; serializing one also writes the enclosing RentHouseDetail, which
	 * must then be serializable too.
	 */
	public class ReserveRent implements Serializable {
		/*
		 * reserveRentId 预约出租ID propertyId 房源ID recommendName 推荐人名称
		 * recommendTel 推荐人电话 customerName 客户名称 customerTel 客户电话 visitTime
		 * 预约时间 flowStatus 流水状态 flowStatusName 流水状态对应名称
		 */
		public String reserveRentId;
		public String propertyId;
		public String recommendName;
		public String recommendTel;
		public String customerName;
		public String customerTel;
		public String visitTime;
		public String flowStatus;
		public String flowStatusName;
	}

}
