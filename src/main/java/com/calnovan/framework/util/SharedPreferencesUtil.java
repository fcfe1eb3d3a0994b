package com.calnovan.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.util.AQUtility;

/**
 * 按文件名和键读写SharedPreferences，用应用的Context（BaseApplication交给AQUtility）。
 */
public final class SharedPreferencesUtil {

	private SharedPreferencesUtil() {
	}

	private static SharedPreferences get(String file) {
		return AQUtility.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(String file, String key, String defValue) {
		return get(file).getString(key, defValue);
	}

	public static void setString(String file, String key, String value) {
		get(file).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String file, String key, boolean defValue) {
		return get(file).getBoolean(key, defValue);
	}

	public static void setBoolean(String file, String key, boolean value) {
		get(file).edit().putBoolean(key, value).commit();
	}

	public static void remove(String file, String key) {
		get(file).edit().remove(key).commit();
	}
}
