package com.calnovan.xinleju.common.widget;

import android.content.Context;
import android.widget.TextView;

import com.calnovan.xinleju.R;

import java.util.Calendar;

/**
 * The goods-time picker: DateTimePicker with the year shown apart (common_date_dialog_year_tv,
 * "2015年") and "确定" (common_date_dialog_sure). Type 1 picks a date only, any other type a date
 * and a time.
 */
public class CommentDateTimePicker extends DateTimePicker {

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public CommentDateTimePicker(Context context, int type) {
		super(context, R.layout.comment_date_time_picker);
		((TextView) findViewById(R.id.common_date_dialog_year_tv)).setText(Calendar.getInstance().get(Calendar.YEAR) + "年");
		if (type == 1) {
			hideTime();
		}
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		this.mOnDateTimeChangedListener = callback;
	}

	@Override
	protected void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, year, month, day, hour, minute);
		}
	}

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(CommentDateTimePicker view, int year, int month, int day, int hour, int minute);
	}
}
