/*
 * Lazily creates one HttpUtils and hands the same instance to every caller. synchronized stops two
 * threads from each creating their own.
 */
package com.calnovan.xinleju.common.utils;

import com.lidroid.xutils.HttpUtils;

public class HttputilHelp {

	private static HttpUtils httpUtils;

	/**
	 * 共用一个HttpUtils
	 */
	public static synchronized HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
