/*
 * Shows a fixed layout with one OK button in a dialog four fifths of the screen wide; the button
 * only closes the dialog until a caller replaces its listener.
 */
package com.calnovan.xinleju.business.library.ui;

import android.app.Activity;
import android.view.View;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;

/**
 * 借阅请求提交成功的提示框，"确定"按钮的事件由setOnPositiveListener设置
 */
public class O2oDialog extends CustomDialog {

	private View positiveButton;

	public O2oDialog(Activity activity) {
		super(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.o2o_dialog, null);
		positiveButton = view.findViewById(R.id.o2o_dialog_ok_btn);
		// 没有设置事件时，点击确定只关闭弹框
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		// For example, a screen 1080 pixels wide gives 1080 * 4 / 5 = 864; integer division drops
		// any fraction.
		setWindowWidth(Environment.getInstance().getScreenWidth() * 4 / 5);
	}

	/**
	 * 设置"确定"按钮的点击事件
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		// Replaces the default listener, so the new listener has to call dismiss itself if the
		// dialog should close.
		positiveButton.setOnClickListener(listener);
	}
}
