package com.calnovan.xinleju.common.bean.o2o;

/**
 * Every field is a string, including begin_time and the numeric active_category codes.
 */
public class O2oCampaignInfo {

	/**
	 * 活动uuid
	 */
	public String uuid;
	
	/**
	 * 活动标题
	 */
	public String title;
	
	/**
	 * 活动组员昵称
	 */
	public String nickname;
	
	/**
	 * 活动开始时间 24时
	 */
	public String begin_time;
	
	/**
	 * 活动地点
	 */
	public String location;
	
	/**
	 * 默认封面图片
	 */
	public String default_image;
	
	/**
	 * 活动主题  0：美食 1：旅游 2：游一游 3：玩一玩 4：娱一娱
	 */
	public String active_category;
	
}
