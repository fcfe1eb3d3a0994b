/*
 * Serializable home-page activity summary with a cover image, leader, place, start time, title and
 * join count.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class HomePageActive implements Serializable{
	public long uuid;
	public String default_image; // 活动封面图片的url
	public String nickname; // 组长的昵称
	public String location; // 活动的地点
	public String user_uuid; // 组长的id
	/**
	 * Held as a long, unlike the string begin_time in O2oCampaignInfo.
	 */
	public long begin_time; // 活动开展的时间
	public String title;
	public int join_count;
	public String content_images;
	public long category_uuid;
	
	/**
	 * Shows only the uuid.
	 */
	@Override
	public String toString() {
		return "Active [uuid=" + uuid + "]";
	}
	
}
