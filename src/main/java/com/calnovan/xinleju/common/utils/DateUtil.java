/*
 * All conversions go through two private helpers. format returns "" for a null date, and parse
 * returns null for empty or non-matching text. Each call builds a new SimpleDateFormat with
 * Locale.CHINA, so no formatter is shared between threads. The class also gives today's date, the
 * next three days, a relative "time ago" label and an age in whole years.
 */
package com.calnovan.xinleju.common.utils;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期和字符串之间的转换
 */
public class DateUtil {

	private static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_SHORT = "yyyy-MM-dd";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String str, String pattern) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		// With a ParsePosition, a mismatch returns null instead of throwing. Text after a matched
		// prefix is ignored, so "2015-06-01abc" still parses.
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(str.trim(), new ParsePosition(0));
	}

	/**
	 * 现在的时间
	 */
	public static Date getNowDate() {
		return new Date();
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getStringDateShort() {
		return format(new Date(), FORMAT_SHORT);
	}

	/**
	 * 现在的小时，HH
	 */
	public static String getHour() {
		return format(new Date(), "HH");
	}

	/**
	 * 今天起的三天，yyyy-MM-dd（与getStringDateShort同一格式）
	 */
	public static ArrayList<String> getThreeDate() {
		ArrayList<String> dates = new ArrayList<String>();
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		// Calendar.add rolls over the end of a month or year, so starting on the last day of a
		// month the second entry is the first day of the next month.
		for (int i = 0; i < 3; i++) {
			dates.add(format(cal.getTime(), FORMAT_SHORT));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转为Date，格式不对时返回null
	 */
	public static Date strToDateLong(String str) {
		return parse(str, FORMAT_LONG);
	}

	/**
	 * yyyy-MM-dd（也接受 yyyy-M-d）转为Date，格式不对时返回null
	 */
	public static Date strToDate(String str) {
		return parse(str, FORMAT_SHORT);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转为 yyyy-MM-dd HH:mm，格式不对时原样返回
	 */
	public static String strToString_yyyy_MM_dd_HH_mm(String str) {
		Date date = strToDateLong(str);
		// A null str gives "" rather than null.
		return date == null ? (str == null ? "" : str) : format(date, "yyyy-MM-dd HH:mm");
	}

	public static String dateToStr(Date date) {
		return format(date, FORMAT_SHORT);
	}

	public static String dateToStr(Date date, String pattern) {
		return format(date, pattern);
	}

	public static String dateToStr_MM_dd(Date date) {
		return format(date, "MM-dd");
	}

	public static String dateTo_mm_dd_hh_mm(Date date) {
		return format(date, "MM-dd HH:mm");
	}

	public static String dateTo_MM_dd_a_hh_mm(Date date) {
		// "a" prints the AM/PM marker, which Locale.CHINA shows in Chinese, and hh is the 12-hour
		// clock from 01 to 12. The next method uses the same pattern.
		return format(date, "MM-dd a hh:mm");
	}

	public static String dateTo_mm_a_dd_hh_mm(Date date) {
		return format(date, "MM-dd a hh:mm");
	}

	public static String dateTo_yyyy_MM_dd_hh_mm(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static String dateTo_yyyy_MM_dd_hh_mm_ss(Date date) {
		return format(date, FORMAT_LONG);
	}

	/**
	 * 日期加时间段，如 "2015-06-01 星期一 14:00-16:00"
	 */
	public static String dateTo_YYYY_MM_dd_timeStr(Date date, String timeStr) {
		// E prints the weekday name in Chinese under Locale.CHINA. A null date gives an empty date
		// part, so the result is " " followed by timeStr.
		return format(date, "yyyy-MM-dd E") + " " + (timeStr == null ? "" : timeStr);
	}

	public static String longdateTo_yyyy_MM_dd_hh_mm_ss(long time) {
		return format(new Date(time), FORMAT_LONG);
	}

	/**
	 * 距现在多久：刚刚、x分钟前、x小时前、x天前，超过30天显示日期
	 */
	public static String timeDiff(Date date) {
		if (date == null) {
			return "";
		}
		// Example: for a date 90 minutes ago, diff is 5,400,000 ms. That is at least HOUR and
		// below DAY, so 5,400,000 / 3,600,000 = 1 gives "1小时前". A future date gives a negative
		// diff, which is below MINUTE and shows "刚刚".
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return dateToStr(date);
	}

	/**
	 * 生日（yyyy-MM-dd 或 yyyy-M-d）到今天的周岁，生日为空或格式不对时为0
	 */
	public static int getBetweenYears(String birthday) {
		Date date = strToDate(birthday);
		if (date == null) {
			return 0;
		}
		Calendar birth = Calendar.getInstance(Locale.CHINA);
		birth.setTime(date);
		Calendar now = Calendar.getInstance(Locale.CHINA);
		int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		// Subtracts a year if this year's birthday has not come yet. For example, birth month 9
		// and current month 5 give month = -4. Math.max then turns a negative age from a future
		// birthday into 0.
		if (month < 0 || (month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return Math.max(years, 0);
	}
}
