/*
 * Describes a paged response of property audit records. Its result carries the page number, the
 * page count and a content list of PropertyAudit entries, and every value in them is kept as a
 * String.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PropertyAuditList extends BaseResponse{

	public Result result;

	public class Result {
		public String pageNum;
		public String maxPage;
		public ArrayList<PropertyAudit> content;
	}
	/**
	 * A non-static inner class, so each instance is tied to an enclosing PropertyAuditList object.
	 */
	public class PropertyAudit implements Serializable{
		public String propertyId;
		public String type;
		public String leaseType;
		public String buildingNo;
		public String unitNo;
		public String room;
		public String cityCode;
		public String cityName;
		public String sectionCode;
		public String sectionName;
		public String apartmentOne;
		public String apartmentTwo;
		public String apartmentThree;
		public String regionId;
		public String regionName;
		public String ownerName;
		public String ownerTel;
		public String recommendId;
		public String recommendName;
		public String recommendTel;
		public String recommendType;
		public String recommendTypeName;
		public String auditStatus;
		public String refuseReason;
	public String createTime;
	}

}
