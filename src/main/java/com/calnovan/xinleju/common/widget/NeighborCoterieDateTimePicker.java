/*
 * Forwards each onDateTimeChanged call from the DateTimePicker base, which is built from the
 * neighbor_coterie_date_time_picker layout, to one optional listener, adding this view as the
 * first argument.
 */
package com.calnovan.xinleju.common.widget;

import android.content.Context;

import com.calnovan.xinleju.R;

/**
 * The event-time picker: DateTimePicker with "取消" (id cancel) and "确定" (id sure).
 */
public class NeighborCoterieDateTimePicker extends DateTimePicker {

	/**
	 * Only one listener is held; a later call replaces it, and null turns reporting off.
	 */
	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public NeighborCoterieDateTimePicker(Context context) {
		super(context, R.layout.neighbor_coterie_date_time_picker);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		this.mOnDateTimeChangedListener = callback;
	}

	@Override
	protected void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
		// Without a listener the change is dropped, not kept for later.
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, year, month, day, hour, minute);
		}
	}

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(NeighborCoterieDateTimePicker view, int year, int month, int dayOfMonth, int hourOfDay, int minute);
	}
}
