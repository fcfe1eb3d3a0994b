/*
 * Two side-by-side NumberPickers choose one of dayCount consecutive days and one of hourCount
 * whole hours. The constructor precomputes each day's midnight and all labels, builds the pickers
 * and the Cancel/OK buttons, and stretches the window to full screen width. OK returns days at the
 * day index, startHour plus the hour index, and minute 0; Cancel only reports onCancel.
 */
package com.calnovan.xinleju.framework.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期和整点选择框<br>
 * 日期从firstDay起共dayCount天，时间从startHour点起共hourCount个整点
 */
public class DateTimeSelectDialog extends CustomDialog {

	/**
	 * 选择结果
	 */
	public interface Callback {
		/**
		 * @param selectedDate
		 *            所选日期当天0点的毫秒数
		 * @param selectedHour
		 *            所选小时
		 * @param selectedMinutes
		 *            所选分钟(整点，总是0)
		 */
		void onOK(long selectedDate, int selectedHour, int selectedMinutes);

		void onCancel();
	}

	/**
	 * Midnight timestamps in milliseconds, one per selectable day, indexed by the day picker's
	 * value.
	 */
	private final long[] days;

	/**
	 * Added to the hour picker's index, which starts at 0.
	 */
	private final int startHour;

	private final NumberPicker dayPicker;

	private final NumberPicker hourPicker;

	/**
	 * @param activity
	 * @param title
	 *            标题
	 * @param firstDay
	 *            第一个可选日期(毫秒)
	 * @param startHour
	 *            第一个可选的小时
	 * @param hourCount
	 *            可选小时的个数
	 * @param dayCount
	 *            可选日期的天数
	 * @param callback
	 *            选择结果
	 */
	public DateTimeSelectDialog(Activity activity, String title, long firstDay, int startHour, int hourCount,
			int dayCount, final Callback callback) {
		super(activity);
		this.startHour = startHour;

		// Clearing the time fields, in the default time zone, turns firstDay into that day's
		// midnight, so each entry of days is a midnight.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(firstDay);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
		days = new long[dayCount];
		String[] dayTexts = new String[dayCount];
		for (int i = 0; i < dayCount; i++) {
			days[i] = calendar.getTimeInMillis();
			dayTexts[i] = dayFormat.format(calendar.getTime());
			// DAY_OF_YEAR addition carries into the next month or year, so the last day of a month
			// is followed by the first of the next.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		String[] hourTexts = new String[hourCount];
		for (int i = 0; i < hourCount; i++) {
			// Zero-padded whole hours: startHour 9 with hourCount 3 gives 09:00, 10:00 and 11:00.
			hourTexts[i] = String.format(Locale.CHINA, "%02d:00", startHour + i);
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int padding = UIUtil.dip2px(activity, 10);

		addText(layout, title, 16, "#888888", 0, padding);

		LinearLayout pickers = new LinearLayout(activity);
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		dayPicker = createPicker(activity, dayTexts);
		hourPicker = createPicker(activity, hourTexts);
		// Width 0 with weight 1 splits the row evenly between the two pickers.
		LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		pickers.addView(dayPicker, pickerParams);
		pickers.addView(hourPicker, pickerParams);
		layout.addView(pickers, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		addButtons(layout, padding, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) {
					callback.onCancel();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) {
					callback.onOK(getSelectedDate(), getSelectedHour(), 0);
				}
			}
		});

		setContentView(layout);
		setWindowWidth(Environment.getInstance().getScreenWidth());
	}

	/**
	 * 不能输入、不循环滚动的选择器，显示texts
	 */
	public static NumberPicker createPicker(Activity activity, String[] texts) {
		NumberPicker picker = new NumberPicker(activity);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values can be scrolled but not typed.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(0);
		// An empty array leaves the single value 0 and sets no labels, because setDisplayedValues
		// needs at least max - min + 1 entries.
		picker.setMaxValue(Math.max(0, texts.length - 1));
		if (texts.length > 0) {
			picker.setDisplayedValues(texts);
		}
		picker.setWrapSelectorWheel(false);
		return picker;
	}

	/**
	 * 所选日期当天0点的毫秒数
	 */
	private long getSelectedDate() {
		return days[dayPicker.getValue()];
	}

	private int getSelectedHour() {
		// For example, startHour 9 and picker value 2 give hour 11.
		return startHour + hourPicker.getValue();
	}
}
