package com.calnovan.xinleju.business.apartment.bean;

/**
 * Inherits every PublishLease field; propertyId is the only addition and identifies the listing
 * being updated.
 */
public class UpdateLease extends PublishLease{
	/*
	参数：
	接口名称	接口说明	请求方式	路径
	物业ID	propertyId	是	物业ID
	租售类型	leaseType	是	租售类型
	楼栋号	buildingNo	否	楼栋号
	单元号	unitNo	否	单元号
	房号	room	是	房号
	一室	apartmentOne	是	一室
	二室	apartmentTwo	否	二室
	三室	apartmentThree	否	三室
	面积	meterSquare	是	单位平方米
	朝向	faceCode	是	朝向
	总楼层	totalFloor	否	总楼层
	所处楼层	floor	否	所处楼层
	房屋配置	facilities	否	房屋配置列表
	佣金	commission	否	佣金
	房子描述	houseDescription	否	房子描述，最大字数300
	业主姓名	ownerName	是	业主姓名
	业主电话	ownerTel	是	业主电话
	标签	tags	否	标签		Tag:标签名字符串常量
	价格	price	是	必填，统一单位为元/月
	居室装修	decoration	否	居室装修，从基础数据中取decoration_type ，如果选择别墅，居室装修则必填，可作为参考价格
	付款方式	payType	否	付款方式,从基础数据中取pay_type
	小区ID	regionId	是	小区ID
	物业类型	houseType	是	物业类型，从基础数据中取propert_type
	房源类型	sourceType	是	房源类型，可从基础数据中取house_source
	列表
	userId	int类型long				Header
	token	string				Header
	pics	图片列表
	<UploadPicInfo></UploadPicInfo> 

	 headPicId	整数				Field
	参数：
	图片ID	picId	是	图片id
	图片描述	description	否	图片描述,  < 100 字符 (如果登记时候有描坏的上传时候就有)
	 * 
	 * */
	
	
	public String propertyId;
	

}
