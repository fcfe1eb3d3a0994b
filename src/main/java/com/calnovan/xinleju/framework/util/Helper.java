/*
 * Static helper that checks whether a string is a phone number against a fixed pattern.
 */
package com.calnovan.xinleju.framework.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class Helper {

	/**
	 * 11位、以1开头的手机号
	 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

	private Helper() {
	}

	public static boolean isPhoneNumber(String number) {
		// Null or empty returns false before trim runs; the text is trimmed before matching, so "
		// 12345678901 " passes.
		return !TextUtils.isEmpty(number) && PHONE_NUMBER.matcher(number.trim()).matches();
	}
}
