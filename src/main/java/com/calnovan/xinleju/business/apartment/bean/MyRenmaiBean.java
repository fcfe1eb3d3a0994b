package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

/**
 * 
 *我的->我的人脉数据
 *
 */
public class MyRenmaiBean  extends BaseResponse{ 
	/**
	 * The payload field is named data but is typed Result.
	 */
	public Result data;
	public class Result {
		 public String maxnum;  //总条数 String
		 public String pagenum;  //总页数 String
		 public ArrayList<FriendList> friendlist;
	}
	public class FriendList {
		public String friendname;  //我的好友姓名 String
		public String friendtel;  //我的好友电话  String
		/**
		 * A String amount that must be parsed before any summing.
		 */
		public String friendmoney;  //我的好友成交收益 String
		public String friendid;  //我的好友id String
	}
}
