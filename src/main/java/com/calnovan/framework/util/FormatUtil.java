package com.calnovan.framework.util;

import java.util.Locale;

public final class FormatUtil {

	private FormatUtil() {
	}

	/**
	 * 金额保留两位小数，如 12.5 显示为 "12.50"
	 */
	public static String formatDecimal(float value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
