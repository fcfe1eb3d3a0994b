/*
 * Serializable publishing scope whose fields all start non-null: an empty community, an empty city
 * and an empty community map.
 */
package com.calnovan.xinleju.common.bean.o2o;

import com.calnovan.xinleju.business.account.entity.CityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PublishRange implements Serializable{

	public int type = 0; // 0 当前选择小区 1 指定小区 2全市
	public CommunityInfo community = new CommunityInfo();
	public CityInfo city = new CityInfo();
	/**
	 * A HashMap keeps no order, so iterating the chosen communities yields no fixed sequence.
	 */
	public Map<String, CommunityInfo> communitys = new HashMap<String, CommunityInfo>();
}
