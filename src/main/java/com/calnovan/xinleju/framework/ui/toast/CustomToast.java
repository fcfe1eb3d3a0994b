/*
 * Wraps a platform Toast and maps a duration in milliseconds onto its two fixed lengths; makeText
 * builds it and show displays it.
 */
package com.calnovan.xinleju.framework.ui.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示<br>
 * 时长以毫秒给出，2000毫秒以内为短提示，否则为长提示
 */
public final class CustomToast {

	private final Toast toast;

	private CustomToast(Toast toast) {
		this.toast = toast;
	}

	/**
	 * 创建提示
	 * 
	 * @param context
	 * @param text
	 *            提示文字
	 * @param duration
	 *            时长(毫秒)
	 */
	public static CustomToast makeText(Context context, CharSequence text, long duration) {
		// Exactly 2000 still counts as short; e.g. 2001 or 3500 give LENGTH_LONG, and zero or
		// negative values give short.
		int length = duration <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		return new CustomToast(Toast.makeText(context, text, length));
	}

	public void show() {
		toast.show();
	}
}
