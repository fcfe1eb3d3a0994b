/*
 * Builds a DateTimePicker from the o2o_date_time_picker layout and passes each onDateTimeChanged
 * from the base class on to one optional listener, together with itself and the year, month, day,
 * hour and minute.
 */
package com.calnovan.xinleju.common.utils;

import android.content.Context;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.widget.DateTimePicker;

/**
 * The O2O picker: DateTimePicker whose button (tv_o2o_cancel) hands the picked time to
 * O2oDateTimePickerDialog's listener.
 */
public class O2oDateTimePicker extends DateTimePicker {

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public O2oDateTimePicker(Context context) {
		super(context, R.layout.o2o_date_time_picker);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		this.mOnDateTimeChangedListener = callback;
	}

	@Override
	protected void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
		// With no listener set, the change is dropped.
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, year, month, day, hour, minute);
		}
	}

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(O2oDateTimePicker view, int year, int month, int day, int hour, int minute);
	}
}
