package com.calnovan.xinleju.framework.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.LauncherManager;
import com.calnovan.xinleju.framework.util.UIUtil;

/**
 * 拨打电话确认框<br>
 * 确认后拨打号码并回调onSuccess，取消时回调onCancel
 */
public class ConfirmCallDialog extends CustomDialog {

	/**
	 * 确认结果
	 */
	public interface OnResult {
		void onSuccess();

		void onCancel();
	}

	public ConfirmCallDialog(Activity activity, String number) {
		this(activity, number, null);
	}

	public ConfirmCallDialog(final Activity activity, final String number, final OnResult onResult) {
		super(activity);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		float radius = 10;
		float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		bg.getPaint().setColor(Color.WHITE);
		layout.setBackgroundDrawable(bg);

		int padding = UIUtil.dip2px(activity, 10);

		TextView titleTv = new TextView(activity);
		titleTv.setText("提示");
		titleTv.setTextSize(16);
		titleTv.setTextColor(Color.parseColor("#888888"));
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(0, padding, 0, padding);
		layout.addView(titleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView messageTv = new TextView(activity);
		messageTv.setText("确定拨打电话：" + number + "？");
		messageTv.setTextSize(18);
		messageTv.setTextColor(Color.parseColor("#222222"));
		messageTv.setGravity(Gravity.CENTER);
		messageTv.setPadding(padding, padding, padding, padding);
		layout.addView(messageTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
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
				if (onResult != null) {
					onResult.onCancel();
				}
			}
		});

		Button okBtn = new Button(activity);
		okBtn.setText("呼叫");
		okBtn.setTextSize(18);
		okBtn.setTextColor(Color.WHITE);
		okBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherManager.call(activity, number);
				dismiss();
				if (onResult != null) {
					onResult.onSuccess();
				}
			}
		});

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lparams.setMargins(padding, padding, padding, padding);
		footer.addView(cancelBtn, lparams);
		footer.addView(okBtn, lparams);
		layout.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
	}
}
