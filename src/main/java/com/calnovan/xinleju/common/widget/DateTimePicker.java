package com.calnovan.xinleju.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.calnovan.xinleju.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择器：日期、时、分三个滚轮。
 * The date wheel runs from today over the next year; all wheels start at the current time. Each
 * change reports the whole picked moment with a 0-based month, as Calendar.MONTH has it. The
 * layout's buttons belong to the dialog that shows the picker. CommentDateTimePicker,
 * NeighborCoterieDateTimePicker and O2oDateTimePicker are this picker in their own layouts.
 */
public class DateTimePicker extends FrameLayout {

	private static final int DAYS = 366;

	private final NumberPicker mDateSpinner;
	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;
	/** Today at the time of creation; the date wheel counts days from it. */
	private final Calendar mToday = Calendar.getInstance();
	private final Calendar mDate = Calendar.getInstance();
	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public DateTimePicker(Context context) {
		this(context, R.layout.date_time_picker);
	}

	protected DateTimePicker(Context context, int layoutRes) {
		super(context);
		inflate(context, layoutRes, this);

		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
		String[] days = new String[DAYS];
		Calendar day = (Calendar) mToday.clone();
		for (int i = 0; i < DAYS; i++) {
			days[i] = format.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		mDateSpinner = (NumberPicker) findViewById(R.id.date_time_picker_date);
		mDateSpinner.setMinValue(0);
		mDateSpinner.setMaxValue(DAYS - 1);
		mDateSpinner.setDisplayedValues(days);
		mDateSpinner.setWrapSelectorWheel(false);
		mDateSpinner.setValue(0);
		mDateSpinner.setOnValueChangedListener(mOnChangedListener);

		mHourSpinner = (NumberPicker) findViewById(R.id.date_time_picker_hour);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setMaxValue(23);
		mHourSpinner.setValue(mDate.get(Calendar.HOUR_OF_DAY));
		mHourSpinner.setOnValueChangedListener(mOnChangedListener);

		mMinuteSpinner = (NumberPicker) findViewById(R.id.date_time_picker_minute);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setValue(mDate.get(Calendar.MINUTE));
		mMinuteSpinner.setOnValueChangedListener(mOnChangedListener);
	}

	private final OnValueChangeListener mOnChangedListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mDate.setTimeInMillis(mToday.getTimeInMillis());
			mDate.add(Calendar.DAY_OF_MONTH, mDateSpinner.getValue());
			mDate.set(Calendar.HOUR_OF_DAY, mHourSpinner.getValue());
			mDate.set(Calendar.MINUTE, mMinuteSpinner.getValue());
			onDateTimeChanged(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
					mDate.get(Calendar.DAY_OF_MONTH), mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE));
		}
	};

	/**
	 * Hides the hour and minute wheels; the reported time of day stays the current one.
	 */
	protected void hideTime() {
		mHourSpinner.setVisibility(View.GONE);
		mMinuteSpinner.setVisibility(View.GONE);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		this.mOnDateTimeChangedListener = callback;
	}

	/**
	 * Reports a change; the named pickers override it to call their own listener type.
	 */
	protected void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, year, month, day, hour, minute);
		}
	}

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute);
	}
}
