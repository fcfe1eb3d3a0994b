package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyReserve extends BaseResponse {
	public Result result;
	public class Result{
		public ArrayList<Reserve> content;
		public String pageNum; //页码
		public String maxPage; //总页数
	}
	public class Reserve implements Serializable{
		public String type;	//   1-二手、2-租赁
		public String reserveId;	// 预约id	
		public String propertyId;	// 房源id	
		public String cityCode;	// 城市code
		public String cityName;	// 城市名	
		public String regionId;	// 小区ID
		public String regionName;	// 小区名	
		public String buildingNo;	// 楼号
		public String unitNo;	// 单元号
		/**
		 * The field is named room, not roomNo as in the listing beans.
		 */
		public String room;	// 房间号
		public String meterSquare;	// 面积	
		public String apartmentOne;	// 房间数	
		public String apartmentTwo;	// 房间厅数	
		public String apartmentThree;	// 房间卫生间数	
		public String customerName;	//  客户名字	
		public String customerTel;	// 客户电话
		/**
		 * These codes differ from those in UserManagerListAdapter, where "1" is 已预约 and "2" is
		 * 已看房.
		 */
		public String status;	// 看房状态 (0,未看房,1看房， 2成交)
		public String visitTime;	// 预计看房时间	
	}
}
