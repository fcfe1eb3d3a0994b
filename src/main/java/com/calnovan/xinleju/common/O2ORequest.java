/*
 * Gives request subclasses a shared server base URL and a helper that adds the current community
 * id header to a callback.
 */
package com.calnovan.xinleju.common;

import com.androidquery.callback.AjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;

public abstract class O2ORequest {
	
	/**
	 * Built once, when the class is loaded.
	 */
	protected static final String BASE_URL = MainApplication.getInstance().getConfig().getServerURLO2O() + ":8080/";
	
	protected static <T> AjaxCallback<T> attachCommonHeader(AjaxCallback<T> callback) {
		return callback.header("target_community_id", GlobalConstants.getCurrentCommunityId()+"");
	} 

}
