/*
 * Static helpers that convert dp to pixels with the screen density and show or hide the soft
 * keyboard; each keyboard helper does nothing when the input method service or the view is null.
 */
package com.calnovan.xinleju.framework.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class UIUtil {

	private UIUtil() {
	}

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, double dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 3dp
		// at density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
		return (int) (dp * density + 0.5);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// The window token, not the view itself, tells the input method which window's
			// keyboard to close; flags 0 adds no extra condition.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Focus comes first so the keyboard opens for this view rather than whatever view held
			// focus before.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
