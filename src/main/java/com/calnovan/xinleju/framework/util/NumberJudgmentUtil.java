/*
 * Validates amount strings. A decimal may have at most digit fraction digits and a value no
 * greater than maxNum. A string of digits only is checked against maxNum alone.
 */
package com.calnovan.xinleju.framework.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证金额输入的正确大小数类
 * 
 */
public class NumberJudgmentUtil {

	private NumberJudgmentUtil() {
	}

	/**
	 * 数的位数检验
	 * 
	 * @param object
	 * @param digit
	 * @param maxNum
	 * @return
	 */
	public static boolean isNumber(String object, int digit, double maxNum) {
		boolean result = false;
		if (isDouble(object)) {
			String[] strArr = object.split("\\.");
			// strArr[1] exists because isDouble accepts only strings that split into exactly two
			// parts. Example: isNumber("12.345", 2, 100) is false because "345" has 3 digits.
			boolean isDigit = strArr[1].length() <= digit ? true : false;
			if (isDigit) {
				double y = Double.parseDouble(object);
				if (y <= maxNum) {
					result = true;
				}
			}
		} else if (!TextUtils.isEmpty(object) && isNumeric(object)) {
			double x = Double.parseDouble(object);
			if (x <= maxNum) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 是否只由数字组成
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public static boolean isDouble(String str) {
		boolean result = false;
		if (str != null) {
			try {
				Double.parseDouble(str);
			} catch (NumberFormatException e) {
				return false;
			}
			if (str.contains(".")) {
				// split drops trailing empty parts, so "1." gives one part and is rejected. ".5"
				// passes this step but fails the check below because its integer part is empty.
				if (str.split("\\.").length == 2) {
					String ls = str.split("\\.")[0];
					// A sign in the integer part is rejected, so "-1.5" is false.
					if (!TextUtils.isEmpty(ls) && !ls.contains("-")
							&& !ls.contains("+")) {// 负数处理
						result = true;
					}
				}
			}
		}
		return result;

	}
}
