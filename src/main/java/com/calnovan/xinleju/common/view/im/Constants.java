/*
 * Shared string keys for intent extras and settings, a mobile number pattern, an audio folder path
 * and a five-minute interval used by the chat screens; it holds no behaviour of its own.
 */
package com.calnovan.xinleju.common.view.im;

public class Constants {
	
	/* -------------账号注册-登录-------------- */

	public static final String VERIFI_CODE_IS_LOGIN = "is_login";
	
	public static final String CONTACTS_INTENT_KEY = "contacts_list";
	public static final String CONTACTS_DETAIL_INTENT_KEY = "display_mode";
	public static final String CHAT_INTENT_KEY = "chat_list";
	
	public static final String CHAT_ACTIVITY_INTENT_KEY = "chat_person";
	public static final String CHAT_ACTIVITY_GROUP_INTENT_KEY = "group_chat";
	public static final String GROUP_NAME_INTENT_KEY = "group_name";
	public static final String CURRENT_USER_JID = "account_jabberID";
	public static final String CURRENT_USER_NAME = "current_user_name";
	
	public static final String DISPLAY_GUIDE = "display_guide";
	
	
	/**
	 * Matches exactly eleven digits: a 1, then one of the listed pairs (13, 14 with 5 or 7, 15
	 * with any digit but 4, 17 with 6 to 8, 18), then eight more digits, so a string starting 154
	 * fails.
	 */
	public static final String TEL_REGEX = "^((13[0-9])|(14[57])|(15[^4\\D])|(17[678])|(18[0-9]))\\d{8}$";
	
	//语音存储文件夹路径
	public static final String AUDIO_PATH = "/com.calnovan.im/audio/";

	public static final String GROUP_SET = "group_set";
	
	public static final String UPDATE_MYSELF_INFO = "update_myself_info";
	
	public final static String HOME_TAB_INDEX="home_tab_index";
	
	
	/** 创建群组 修改群组名 */
	public static final String RENAME_TYPE = "rename_type";
	
	//邀请列表
	public static final String INVITE_ACTIVITY_ACTION_KEY = "invite_action";
	public static final String INVITE_ACTIVITY_ACTION_ADD = "invite_add";
	public static final String INVITE_ACTIVITY_ACTION_REMOVE = "invite_remove";
	public static final String INVITE_ACTIVITY_GROUP_KEY = "group_info";
	
	public static final String ACTIVITY_TITLE = "activity_title";
	
	/**
	 * 1000 ms times 60 times 5 gives 300000 milliseconds.
	 */
	public static final int FIVE_MIN = 1000 * 60 * 5;

	
	
}
