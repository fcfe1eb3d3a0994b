package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;

/**
 * One reservation row for either a rental or a sale; read type ("1" rent, "2" sale) before
 * treating reserveId as either kind.
 */
public class UserManager implements Serializable{
	/*
	 * 
	 * reserveId 预约出租/预约出售ID status 状态 1,待确认 2,已确认 type 类型 1:出租 2:出售
	 * regionId 小区ID regionName 小区名称 reserveName 预约人姓名 reserveTel 预约人电话
	 * visitTime 预约时间 meterSquare 面积平方米数 apartmentOne 一室 apartmentTwo 二室
	 * apartmentThree 三室 buildingNo 楼栋号 unitNo 单元号 room 房号
	 * 
	 * recommendName 推荐人名字 recommendTel 推荐人电话
	 */
	public String reserveId;
    public String status;
    public String type;
    public String regionId;
    public String regionName;
    public String reserveName;
    public String reserveTel;
    public String visitTime;
    public String meterSquare;
    public String apartmentOne;
    public String apartmentTwo;
    public String apartmentThree;
    public String buildingNo;
    public String unitNo;
    public String room;
    public String recommendName;
    public String recommendTel;

}
