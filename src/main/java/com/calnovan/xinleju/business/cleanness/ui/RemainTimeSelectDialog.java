/*
 * Dialog for picking a service duration in whole hours. The constructor builds a vertical layout
 * with a title, a number picker of count labels starting at first hours, and two buttons, then
 * sets the window to the screen width. The picker's value is turned back into hours by adding
 * first. Either that result or a cancellation is sent to the Callback, after the dialog is
 * dismissed.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.calnovan.xinleju.framework.ui.DateTimeSelectDialog;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

/**
 * 服务时长选择框<br>
 * 从first小时起共count个整小时可选
 */
public final class RemainTimeSelectDialog extends CustomDialog {

	/**
	 * 选择结果
	 */
	public interface Callback {
		/**
		 * @param selectedHour
		 *            所选的时长(小时)
		 */
		void onOK(int selectedHour);

		void onCancel();
	}

	private final int first;

	private final int count;

	private final NumberPicker hourPicker;

	/**
	 * @param activity
	 * @param title
	 *            标题
	 * @param first
	 *            最短时长(小时)
	 * @param count
	 *            可选时长的个数
	 * @param callback
	 *            选择结果
	 */
	public RemainTimeSelectDialog(Activity activity, String title, int first, int count, final Callback callback) {
		super(activity);
		this.first = first;
		this.count = count;

		// Math.max stops a negative count from making the array constructor throw; a count of 0
		// gives an empty picker. Example: first 2 and count 3 give the labels 2小时, 3小时 and 4小时.
		String[] hourTexts = new String[Math.max(0, count)];
		for (int i = 0; i < hourTexts.length; i++) {
			hourTexts[i] = (first + i) + "小时";
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int padding = UIUtil.dip2px(activity, 10);

		addText(layout, title, 16, "#888888", 0, padding);

		hourPicker = DateTimeSelectDialog.createPicker(activity, hourTexts);
		layout.addView(hourPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		addButtons(layout, padding, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This listener only ever reports cancellation. It dismisses the dialog first and
				// then calls onCancel only if a callback was given.
				dismiss();
				if (callback != null) {
					callback.onCancel();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback == null) {
					return;
				}
				// 没有可选的时长时当作取消
				if (RemainTimeSelectDialog.this.count > 0) {
					// The picker value is used as an offset from first, so value 1 with first 2
					// reports 3 hours. When count is 0 there is no valid value, which is why the
					// branch above reports cancel instead.
					callback.onOK(RemainTimeSelectDialog.this.first + hourPicker.getValue());
				} else {
					callback.onCancel();
				}
			}
		});

		setContentView(layout);
		// Stretches the dialog to the full screen width reported by Environment.
		setWindowWidth(Environment.getInstance().getScreenWidth());
	}
}
