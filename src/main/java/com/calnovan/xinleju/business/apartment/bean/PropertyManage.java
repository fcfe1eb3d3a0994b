package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Paged list of managed properties; the payload sits under result, and any field left unset stays
 * null.
 */
public class PropertyManage extends BaseResponse{
	
	public Result result;
	
	
	/**
	 * Paging values are text; parse them before comparing pageNum with maxPage.
	 */
	public class Result{
		/**
		 * pageNum : 1
		 maxPage : 1
		 content : [{}]
		 */
		public String pageNum;
		public String maxPage;
		public ArrayList<PropertyManageContent> content;
	}
	
	/**
	 * A non-static inner class keeps a reference to its enclosing PropertyManage. Serializing an
	 * entry therefore also serializes that outer object, which must itself be serializable.
	 */
	public class PropertyManageContent implements Serializable{
		/**
		 * propertyId	房源ID
		 type	物业类型
		 leaseType	租售类型
		 buildingNo	楼栋号
		 unitNo	单元号
		 roomNo	房号
		 cityCode	城市代码
		 cityName	城市名称
		 sectionCode	板块代码
		 sectionName	板块名称
		 apartmentOne	一室
		 apartmentTwo	二室
		 apartmentThree	三室
		 meterSquare	面积(平方米)
		 faceCode	朝向
		 price	价格
		 commissionType	佣金类型
		 commission	佣金
		 headId	头部封面ID
		 sourceType	房源类型
		 status	房源状态
		 ownerName	业主名称
		 ownerTel	业主电话
		 regionId	小区ID
		 regionName	小区名称
		 auditStatus	审核状态
		 refuseReason	拒绝原因
		 */
		public String propertyId;
		public String type;
		public String leaseType;//租售类型
		public String leaseTypeName;//租售类型名称
		public String buildingNo;
		public String unitNo;
		public String roomNo;
		public String cityCode;
		public String cityName;
		public String sectionCode;
		public String sectionName;
		public String apartmentOne;
		public String apartmentTwo;
		public String apartmentThree;
		public String meterSquare;
		public String faceCode;
		public String price;
		public String commissionType;
		public String commission;
		public String headId;
		public String sourceType;
		public String status;
		public String ownerName;
		public String ownerTel;
		public String regionId;
		public String regionName;
		public String auditStatus;
		public String refuseReason;
		public String pushContent;
		
	}

}
