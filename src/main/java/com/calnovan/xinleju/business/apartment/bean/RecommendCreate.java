package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;

/**
 * Request body for recommending a property; it has no price, picture or commission fields.
 */
public class RecommendCreate implements Serializable{
	/*
	 * /apartment/clientApi/propertyRecommend.json 房源推荐
	 * 
	 * 参数：
	接口名称	接口说明	请求方式	路径
	租售类型	leaseType	是	租售类型
	楼栋号	buildingNo	否	楼栋号
	单元号	unitNo	否	单元号
	房号	room	否	房号
	一室	apartmentOne	是	一室
	二室	apartmentTwo	否	二室
	三室	apartmentThree	否	三室
	面积	meterSquare	是	面积
	小区ID	regionId	是	小区ID
	类型	type	是	4：中介
	    5：客户
	业主姓名	ownerName	是	业主姓名
	业主电话	ownerTel	是	业主电话

	列表
	userId	int类型long				Header
	token	string				Header
	 * */

	public String buildingNo;
	public String unitNo;
	public String room;
	public String apartmentOne;
	public String apartmentTwo;
	public String apartmentThree;
	public String ownerName;
	public String ownerTel;
	public String regionId;
	/**
	 * Sent as the text "4" or "5", as listed in the table above.
	 */
	public String type;
	public String leaseType;
}
