package com.calnovan.framework.util;

import com.androidquery.util.AQUtility;

public final class SystemInfoUtil {

	private SystemInfoUtil() {
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getHeight() {
		return AQUtility.getContext().getResources().getDisplayMetrics().heightPixels;
	}
}
