/*
 * Scales design pixels by the real screen width, read through AQuery's context, and measures text
 * with a new Paint at that scaled size.
 */
package com.calnovan.xinleju.common.utils;

import android.graphics.Paint;

import com.androidquery.util.AQUtility;

/**
 * 按720像素宽的设计图换算到本机屏幕的像素
 */
public class FontSizeUtils {

	private static final float DESIGN_WIDTH = 720f;

	public static float getPx(int designPx) {
		int width = AQUtility.getContext().getResources().getDisplayMetrics().widthPixels;
		// Example: 36 design px on a screen 1080 px wide gives 36 * 1080 / 720 = 54 px. Float
		// division keeps any fraction.
		return designPx * width / DESIGN_WIDTH;
	}

	/**
	 * 文字按设计图字号designPx显示时的宽度
	 */
	public static float getTextWidth(String text, int designPx) {
		Paint paint = new Paint();
		paint.setTextSize(getPx(designPx));
		return paint.measureText(text);
	}
}
