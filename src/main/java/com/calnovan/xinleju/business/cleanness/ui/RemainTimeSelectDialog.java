package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calnovan.xinleju.R;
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

		String[] hourTexts = new String[Math.max(0, count)];
		for (int i = 0; i < hourTexts.length; i++) {
			hourTexts[i] = (first + i) + "小时";
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int padding = UIUtil.dip2px(activity, 10);

		TextView titleTv = new TextView(activity);
		titleTv.setText(title);
		titleTv.setTextSize(16);
		titleTv.setTextColor(Color.parseColor("#888888"));
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(0, padding, 0, padding);
		layout.addView(titleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		hourPicker = new NumberPicker(activity);
		hourPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(Math.max(0, hourTexts.length - 1));
		if (hourTexts.length > 0) {
			hourPicker.setDisplayedValues(hourTexts);
		}
		hourPicker.setWrapSelectorWheel(false);
		layout.addView(hourPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout footer = new LinearLayout(activity);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelBtn = new Button(activity);
		cancelBtn.setText("取消");
		cancelBtn.setTextSize(18);
		cancelBtn.setTextColor(Color.WHITE);
		cancelBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_gray);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
		Button okBtn = new Button(activity);
		okBtn.setText("确定");
		okBtn.setTextSize(18);
		okBtn.setTextColor(Color.WHITE);
		okBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback == null) {
					return;
				}
				// 没有可选的时长时当作取消
				if (RemainTimeSelectDialog.this.count > 0) {
					callback.onOK(RemainTimeSelectDialog.this.first + hourPicker.getValue());
				} else {
					callback.onCancel();
				}
			}
		});
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		btnParams.setMargins(padding, padding, padding, padding);
		footer.addView(cancelBtn, btnParams);
		footer.addView(okBtn, btnParams);
		layout.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		setWindowWidth(Environment.getInstance().getScreenWidth());
	}
}
