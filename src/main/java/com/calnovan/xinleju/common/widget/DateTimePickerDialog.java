/*
 * Each call builds a fresh Dialog and DateTimePicker. Wheel changes write into the field mDate,
 * and the sure button passes its millis to the listener and closes the dialog. Because mDate is
 * reused, a later showPicker overwrites the value from an earlier one. Every dismissal, whether
 * from sure, back or an outside touch, calls the dismiss listener.
 */
package com.calnovan.xinleju.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;

import java.util.Calendar;

/**
 * Bottom dialog around DateTimePicker. Each showPicker starts mDate from the passed time.
 */
public class DateTimePickerDialog {

	private Context context;
	private DateTimePicker mDateTimePicker;
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private Calendar mDate = Calendar.getInstance();

	public void showPicker(Context context, long date, final OnDateTimeSetListener listener,final OnDialogDismissListener dismissListener) {
		this.context = context;
		mDate.setTimeInMillis(date);
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		mDateTimePicker = new DateTimePicker(context);
		mDateTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mDateTimePicker.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Returns epoch milliseconds. Seconds are zero once a wheel moves, and milliseconds
				// come from the passed time. listener must be non-null.
				listener.onDateTimeSet(mDate.getTimeInMillis());
				dialog.dismiss();

			}

		});
		dialog.setContentView(mDateTimePicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset of the full screen height pushes the window down to the bottom edge.
		wl.y = ApartmentArgumentUtils.screenH(context);
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
			// Only the six wheel fields are written; milliseconds keep the value set from the
			// passed time.
			public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute) {
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DAY_OF_MONTH, day);
				mDate.set(Calendar.HOUR_OF_DAY, hour);
				mDate.set(Calendar.MINUTE, minute);
				mDate.set(Calendar.SECOND, 0);
			}
		});
		// Runs on every dismissal, including right after sure has already called onDateTimeSet.
		// dismissListener must be non-null.
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				dismissListener.onDialogDismiss();
				
			}
		});
		dialog.show();
	}
	
	public interface OnDateTimeSetListener {
		void onDateTimeSet(long date);
	}
	
	public interface OnDialogDismissListener{
		void onDialogDismiss();
	}

}
