/*
 * Wraps the framework date-and-hour picker for home delivery. It passes the current time and the
 * hour and day limits to that picker, then adapts the picker's callback into this class's
 * Callback, which also gets the picked time as text.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.app.Activity;

import java.util.Locale;

/**
 * 送货上门的日期和整点选择框<br>
 * 由当天起7天，8:00至20:00的整点可选；界面与framework的日期时间选择框相同，回调时另给出"HH:00"形式的时间文字
 */
public class DateTimeSelectDialog extends com.calnovan.xinleju.framework.ui.DateTimeSelectDialog {

	/**
	 * 第一个可选的小时
	 */
	private static final int START_HOUR = 8;

	/**
	 * 可选小时的个数(8点至20点)
	 */
	private static final int HOUR_COUNT = 13;

	/**
	 * 可选日期的天数
	 */
	private static final int DAY_COUNT = 7;

	/**
	 * 选择结果
	 */
	public interface Callback {
		/**
		 * @param selectedDate
		 *            所选日期当天0点的毫秒数
		 * @param selectedHour
		 *            所选小时
		 * @param hourStr
		 *            所选时间的文字，如"14:00"
		 */
		void onOK(long selectedDate, int selectedHour, String hourStr);

		void onCancel();
	}

	public DateTimeSelectDialog(Activity activity, String title, final Callback callback) {
		// The range starts from the current time; 13 hours starting at 8 cover 8 through 20
		// inclusive (8 + 13 − 1 = 20).
		super(activity, title, System.currentTimeMillis(), START_HOUR, HOUR_COUNT, DAY_COUNT,
				new com.calnovan.xinleju.framework.ui.DateTimeSelectDialog.Callback() {
					@Override
					public void onOK(long selectedDate, int selectedHour, int selectedMinutes) {
						// A null callback is allowed; the result is then dropped.
						if (callback != null) {
							callback.onOK(selectedDate, selectedHour,
									String.format(Locale.CHINA, "%02d:%02d", selectedHour, selectedMinutes));
						}
					}

					@Override
					public void onCancel() {
						if (callback != null) {
							callback.onCancel();
						}
					}
				});
	}
}
