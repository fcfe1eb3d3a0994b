package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;

public class ReserveCreate implements Serializable {
	/*
	 * /apartment/clientApi/reserveRent.json 预约出租 
	 * propertyId 房源ID 
	 * type 类型 1：登记预约 2：推荐预约 
	 * customerName 客户名称 
	 * customerTel 客户电话 
	 * visitTime 预约时间
	 */
	public String propertyId;
	/**
	 * Sent as the text "1" or "2", matching the two types listed above.
	 */
	public String type;
	public String customerName;
	public String customerTel;
	public String visitTime;
	    

}
