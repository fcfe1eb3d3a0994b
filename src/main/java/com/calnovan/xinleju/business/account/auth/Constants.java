/*
 * Holds the string keys used to pass arguments and selections between the authentication screens;
 * the private constructor keeps it from being instantiated.
 */
package com.calnovan.xinleju.business.account.auth;

public final class Constants {
	/**
	 * Fragment直接传递
	 */
	public static final String KEY_ARGS = "args";
	/**
	 * Activity跳转
	 */
	public static final String KEY_JUMP_TO_ACTIVITY = "jump_to_activity";

	/**
	 * Keys for each level of the chosen address, from city down to house code.
	 */
	public static final String KEY_CITY_INFO = "CityInfo";
	public static final String KEY_COMMUNITY_INFO = "CommunityInfo";
	public static final String KEY_BUILDING_INFO = "BuildingInfo";
	public static final String KEY_UNIT_INFO = "UnitInfo";
	public static final String KEY_HOUSE_CODE_INFO = "HouseCodeInfo";

	private Constants() {
	}
}
