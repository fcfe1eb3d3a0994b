/*
 * Builds a rounded card holding a caption, the question with the number, and Cancel and Call
 * buttons, at 90% of the screen width. Cancel closes and reports onCancel. Call passes the number
 * to LauncherManager.call, closes, then reports onSuccess. With a null onResult nothing is
 * reported.
 */
package com.calnovan.xinleju.framework.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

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
		layout.setBackgroundDrawable(createRoundedBackground());

		// 10 dp in pixels; it is the question's side padding and the margin around each button.
		int padding = UIUtil.dip2px(activity, 10);

		addText(layout, "提示", 16, "#888888", 0, padding);

		addText(layout, "确定拨打电话：" + number + "？", 18, "#222222", padding, padding);

		addButtons(layout, padding, "呼叫", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (onResult != null) {
					onResult.onCancel();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherManager.call(activity, number);
				dismiss();
				if (onResult != null) {
					onResult.onSuccess();
				}
			}
		});

		setContentView(layout);
		// Integer math: a 1080 px screen gives 1080 * 9 / 10 = 972 px.
		setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
	}
}
