/*
 * Bottom-anchored dialog around a CommentDateTimePicker whose results reach callers through
 * overridable hooks. Callers subclass and override OnDateTimeSet, which the confirm button fires
 * with mDate as a Date, and OnDateTimeChange, which fires with epoch millis on every wheel change.
 * show builds a new Dialog and picker on each call. Each change copies the wheel values into the
 * shared mDate and shows the year in tv_year.
 */
package com.calnovan.xinleju.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.util.Environment;

import java.util.Calendar;
import java.util.Date;

public class CommentDateTimePickerDialog {

	private Context context;
	Dialog dialog;
	private CommentDateTimePicker mDateTimePicker;
	private Calendar mDate = Calendar.getInstance();
	Date date;
	TextView tv_year;
	/**
	 * Passed to CommentDateTimePicker. It stays 0 when the two-argument constructor is used.
	 */
	int type;

	public CommentDateTimePickerDialog(Context context, Date date) {
		this.context = context;
		this.date=date;
	}
	
	public CommentDateTimePickerDialog(Context context, Date date,int type) {
		this.context = context;
		this.date=date;
		this.type=type;
	}

	public void show() {
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		mDateTimePicker = new CommentDateTimePicker(context,type);

		mDateTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tv_year = (TextView) mDateTimePicker.findViewById(R.id.common_date_dialog_year_tv);
		mDateTimePicker.findViewById(R.id.common_date_dialog_sure).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				OnDateTimeSet(mDate.getTime());
				dialog.dismiss();

			}

		});
		dialog.setContentView(mDateTimePicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset of the full screen height pushes the window down to the bottom edge, and
		// main_menu_animstyle animates it in.
		wl.y = Environment.getInstance().getScreenHeight();
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		mDateTimePicker.setOnDateTimeChangedListener(new CommentDateTimePicker.OnDateTimeChangedListener() {
			public void onDateTimeChanged(CommentDateTimePicker view, int year, int month, int day, int hour, int minute) {
				tv_year.setText(year + "年");
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DAY_OF_MONTH, day);
				mDate.set(Calendar.HOUR_OF_DAY, hour);
				mDate.set(Calendar.MINUTE, minute);
				// Seconds are zeroed only here, so before any wheel moves mDate still carries the
				// seconds and milliseconds from when the object was created.
				mDate.set(Calendar.SECOND, 0);
				OnDateTimeChange(mDate.getTimeInMillis());
			}
		});
		dialog.show();

	}

	/**
	 * dialog is assigned only in show, so this must follow a show call.
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Empty hook: the confirm button calls it with the chosen time, and subclasses override it to
	 * receive that time.
	 */
	public void OnDateTimeSet(Date dateMi) {
		
	}
	/**
	 * 滚动监听，用于实时获取改变的时间
	 * @param dateMi   时间戳传递
	 */
	public void OnDateTimeChange(long dateMi){
		
	}

}
