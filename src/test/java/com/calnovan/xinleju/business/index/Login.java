package com.calnovan.xinleju.business.index;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.testsupport.Host;
import com.google.gson.Gson;

/** A stored login in community 1 (幸福小区), read back as the splash screen reads it at start. */
public final class Login {

	private Login() {
	}

	/** An SSO /v1/user_get reply for user u1 whose current and only domain is community 1 with this group. */
	public static String user(int groupId) {
		return "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u1\",\"nickname\":\"小李\",\"invite_code\":\"INV1\"},"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":\"" + groupId + "\",\"room_id\":1},"
				+ "\"user_domain\":[{\"community_id\":1,\"group_id\":\"" + groupId + "\",\"room_id\":1}]}";
	}

	/**
	 * Stores the login of {@link #user(int)} and loads it as the start does (SplashActivity the user, the main
	 * screen the community), for screens launched directly; like the splash screen, waits until the IM engine
	 * has started.
	 */
	public static void as(Host host, int groupId) throws Exception {
		for (int i = 0; i < 100 && !MainApplication.isEnginReady(); i++) {
			host.run(50);
		}
		host.storeLogin("t1", user(groupId), "1", "幸福小区");
		GlobalConstants.userInfoResponse = new Gson().fromJson(user(groupId), UserInfoResponse.class);
		GlobalConstants.initUserAuthType(GlobalConstants.userInfoResponse);
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = "1";
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME = "幸福小区";
		GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID = "1";
	}
}
