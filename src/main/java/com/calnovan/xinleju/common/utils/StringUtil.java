/*
 * Splits a "|"-joined string of image fids into a list, and also picks the first one.
 */
package com.calnovan.xinleju.common.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringUtil {

	/**
	 * 多张图片的fid以"|"分隔，如 "fid1|fid2"
	 */
	public static ArrayList<String> paserPath(String paths) {
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(paths)) {
			// The bar is escaped because split takes a regex; " a||b " yields [a, b].
			for (String path : paths.split("\\|")) {
				if (!TextUtils.isEmpty(path.trim())) {
					list.add(path.trim());
				}
			}
		}
		return list;
	}

	/**
	 * 第一张图片的fid，没有时返回""
	 */
	public static String paserFirstPath(String paths) {
		ArrayList<String> list = paserPath(paths);
		return list.isEmpty() ? "" : list.get(0);
	}
}
