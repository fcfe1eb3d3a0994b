package com.calnovan.xinleju.business.apartment.bean;

public class NewHouseInfoBean {
	public String result;
	public String message;
	public Data data;
	public class Data{
		/**
		 * Unlike housearea in NewHouseDetaiBean, this is a single site area.
		 */
		public String housearea;//占地面积String
		public String developer;//发展商String
		public String houseentrytime;//入伙时间String
		public String houseopentime;//	开盘时间	String
		public String decorationfully;//	装修标准	String
		/**
		 * housepropertymoney and propertyFee both hold property fees.
		 */
		public String housepropertymoney;//		物业费(元/平米・月）	String
		public String projectDescription;//		项目介绍	String
		public String greenRate;//	绿化率String
		public String parkingSpaces;//	停车位（个）	String
		public String houseposition;//楼层状况	String
		public String peripheralSupport;//	周围配套（整合）	String
		
		public String housetraffic ;//		购房指南	String
		public String trafficSituation;//		交通状况	String
		public String propertyFee;//物业费	String
		public String propertyCompany;//物业公司	String
		public String volumeRate;//局规	String
		public String  sellFloorPlaceAddress;//	真实卖方办公地址	String
		public String housedes ;//		楼盘简介	String
		public String housestructure;//		户型说明	String
	}

}
