/*
 * Maps a submit reply whose data part holds only a count, kept as a String.
 */
package com.calnovan.xinleju.business.apartment.bean;

public class ShareSDKBean {
	/*
	 * {"time":1474425265375,"systemMillisTime":0,"result":"success","message":
	 * "提交成功","data" :{"count":"0","type":1},"mac":""}
	 */

	public String result;
	public String message;
	public Data data;

	public class Data {
		public String count;
	}
}
