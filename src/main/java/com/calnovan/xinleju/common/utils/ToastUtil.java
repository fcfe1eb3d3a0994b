package com.calnovan.xinleju.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtil {

	/**
	 * Shows msg as a short toast. The application context is used, so the toast outlives a
	 * closing screen.
	 */
	public static void show(Context context, String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
