/*
 * Stores one boolean flag in a private preferences file.
 */
package com.calnovan.xinleju.common.utils;

import android.content.Context;

public class SharedPreferencesUtil {


	private static final String FIRSTLISTENUNDERSTAND = "AA";
	@SuppressWarnings("static-access")
	public static boolean getFirstListenUnderstand(Context context){
		
		// Reads true until a value has been written.
		return context.getSharedPreferences("A", context.MODE_PRIVATE).getBoolean(FIRSTLISTENUNDERSTAND, true);
	}
	public static void setFirstListenUnderstand(Context context,boolean isFirst){
		// commit writes synchronously before returning.
		context.getSharedPreferences("A", context.MODE_PRIVATE).edit().putBoolean(FIRSTLISTENUNDERSTAND, isFirst).commit();
	}

}
