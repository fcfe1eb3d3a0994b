package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

public class MyRecommendProperties extends BaseResponse {
	public Result result;
	public class Result{
		public ArrayList<RecommendProperties> content;
		/**
		 * maxPage and pageNum are Strings and need parsing before any page arithmetic.
		 */
		public String maxPage;
		public String pageNum;
	}
	/**
	 * Same fields as MyProperties.Properties plus reserveNum, so change both when the listing
	 * shape changes.
	 */
	public class RecommendProperties{
		public String type;	//  房源类型 1-二手、2-租赁
		public String propertyId;	// 房源id	
		public String cityCode;	// 城市code
		public String cityName;	// 城市名	
		public String regionId;	// 小区ID
		public String regionName;	// 小区名	
		public String buildingNo;	// 楼号
		public String unitNo;	// 单元号
		public String roomNo;	// 房间号
		public String sectionCode;	// 板块code	
		public String sectionName;	// 板块	
		public String meterSquare;	// 面积	
		public String price;	// 价格	
		public String apartmentOne;	// 房间数	
		public String apartmentTwo;	// 房间厅数	
		public String apartmentThree;	// 房间卫生间数	
		public String faceCode;	// 朝向code	
		public String auditStatus;	// 房源审核状态  （数据字典code）
		public String refuseReason;	// 拒绝原因	
		public String headId;	// 头像	
		/**
		 * 二手房：待审核，待发布，已发布，已下架，未通过
		<br>(0：待审核；1：待发布；2：已发布；3：已下架；4：未通过；-1：已删除；)
		 */
		public String status;
		public String ownerTel; //房东电话
		public String ownerName;//房东名字
		/**
		 * A String count. SecondHandAndRentAdapter hides the count only for "0".
		 */
		public String reserveNum; //预约数量
		public String pushContent; //推送内容
		public String commission;  //佣金
		/**
		 * In SecondHandAndRentAdapter, a type "2" commission is a fraction shown as a percentage.
		 */
		public String commissionType; //佣金类型
		public String leaseType; //租期
		public String leaseTypeName; //租期
		public String sourceType;  //渠道-个人租房
	}
}
