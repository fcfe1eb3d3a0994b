package com.calnovan.xinleju.business.apartment.bean;

public class MyFriendDetail {
	/**
	 * Not a BaseResponse. Status is result plus message, with the payload in data.
	 */
	public String result;
	public String message;
	public Data data;
	
	public class Data{
		public String housename;  //楼盘名称 String
		public String recomtype;  //推荐状态   String
		public String recomname;  //推荐联系人 String
		public String recomtel;  //电话    String
		public String recomfrom;  //推荐渠道 String
		public String recombyname;  //推荐的人 String
	}
}
