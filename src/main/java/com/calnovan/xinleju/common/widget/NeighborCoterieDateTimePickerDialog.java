/*
 * Shows a date-time picker in a dialog and reports the chosen moment as epoch milliseconds, using
 * 0 for no valid time. showPicker builds the picker, the dialog and the window layout in one pass.
 * Picker change events write into the shared mDate, and the confirm button reads it back. Confirm
 * and cancel both report through the set listener and then dismiss, and every dismissal, including
 * a touch outside, ends in the dismiss listener. All three listeners must be non-null, since each
 * is called without a check.
 */
package com.calnovan.xinleju.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calnovan.framework.util.SystemInfoUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.ToastUtil;

import java.util.Calendar;

/**
 * @ClassName: NeighborCoterieDateTimePickerDialog
 * @Description: 显示日期时间选择器的对话框 使用方法：当点击按钮的时候弹出这个对话框
 */
public class NeighborCoterieDateTimePickerDialog {

	private NeighborCoterieDateTimePicker mDateTimePicker;
	/**
	 * Set from the date passed to showPicker, then changed through the picker's change events.
	 * Confirming without moving the picker compares that date with now.
	 */
	private Calendar mDate = Calendar.getInstance();
	private Context context;
	private OnDateTimeSetListener mOnDateTimeSetListener;

	/**
	 * @Title :OnDateTimeSetListener
	 * @Description: 设置日期时间的回调接口
	 */
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(long time);
	}

	/**
	 * @Title :OnDateTimeChangeListener
	 * @Description: 日期时间变化的回调接口
	 */
	public interface OnDateTimeChangeListener {
		void OnDateChangeSet(long time);
	}

	/**
	 * @Title :OnDialogDismissListener
	 * @Description: 对话框关闭的回调接口
	 */
	public interface OnDialogDismissListener {
		void OnDialogDismiss();
	}

	/**
	 * 弹出对话框
	 *
	 * @param context
	 * @param date
	 * @param listener
	 * @param dismissListener
	 * @param changeListenr
	 */
	public void showPicker(final Context context,long date, final OnDateTimeSetListener listener,final OnDialogDismissListener dismissListener, final OnDateTimeChangeListener changeListenr) {
		this.context = context;
		mDate.setTimeInMillis(date);
		final Dialog mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		// A new picker and dialog are made on each call, but mDate is reused, so its time comes
		// only from the date argument and from later change events.
		mDateTimePicker = new NeighborCoterieDateTimePicker(context);
		
		// Keeps the picker's child views from taking focus.
		mDateTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mDateTimePicker.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only future times pass: a time equal to or before now reports 0 and
						// shows a toast instead. For example, confirming a time one minute in the
						// past gives OnDateTimeSet(0).
						if (mDate.getTimeInMillis() > System.currentTimeMillis()) {
							listener.OnDateTimeSet(mDate.getTimeInMillis());
						} else {
							listener.OnDateTimeSet(0);
							ToastUtil.show(context, "活动时间早于当前时间，请重新设定！");
						}
						mDialog.dismiss();
					}
				});

		mDateTimePicker.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports 0, the same value as a rejected time, so the listener cannot tell
				// the two apart.
				listener.OnDateTimeSet(0);
				mDialog.dismiss();
			}
		});
		Window window = mDialog.getWindow();
		mDialog.setContentView(mDateTimePicker, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The window is offset with x 0 and y equal to the screen height; with full width and
		// wrapped height, it spans the screen width at the height of its content.
		wl.y = SystemInfoUtil.getHeight();
		// 设置窗口宽度为充满全屏
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置窗口高度为包裹内容
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 将属性设置给窗体
		mDialog.onWindowAttributesChanged(wl);
		// An outside touch dismisses without calling OnDateTimeSet; only the dismiss listener
		// runs.
		mDialog.setCanceledOnTouchOutside(true);// 点击外部可消失
		mDateTimePicker.setOnDateTimeChangedListener(new NeighborCoterieDateTimePicker.OnDateTimeChangedListener() {
			@Override
			public void onDateTimeChanged(NeighborCoterieDateTimePicker view, int year, int month, int dayOfMonth, int hourOfDay, int minute) {
				// Seconds are zeroed, but Calendar.set leaves milliseconds from the passed date.
				// Picking 10:30 gives 10:30:00 plus those milliseconds.
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mDate.set(Calendar.MINUTE, minute);
				mDate.set(Calendar.SECOND, 0);
			    // A future pick goes to the change listener. A past pick sends 0 through the set
			    // listener and leaves the dialog open, so the set listener can receive 0 several
			    // times in one session.
			    if(mDate.getTimeInMillis() > System.currentTimeMillis()){
			    	changeListenr.OnDateChangeSet(mDate.getTimeInMillis());
				}else{
					listener.OnDateTimeSet(0);
				}
			}
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Also runs after confirm and cancel, since both call dismiss.
				dismissListener.OnDialogDismiss();
			}
		});
		mDialog.show();
	}
}
