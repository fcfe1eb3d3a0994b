/*
 * Builds its whole layout in code inside the constructor. A vertical, centered LinearLayout with a
 * rounded background holds a grey title, the message and a full-width yellow button. Tapping the
 * button dismisses the dialog and then calls the OnResult passed in, if one was given. The window
 * is sized to nine tenths of the screen width, and 300 ms fade animations are supplied through the
 * CustomDialog in and out hooks.
 */
package com.calnovan.xinleju.business.report.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

/**
 * 报修/投诉提交成功的提示框，点击"确定"后回调onResult
 */
public final class SubmitSuccessTipDialog extends CustomDialog {

	/**
	 * 点击"确定"的回调
	 */
	public interface OnResult {
		void onResult();
	}

	public SubmitSuccessTipDialog(Activity activity, final OnResult onResult) {
		super(activity);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(createRoundedBackground());

		// 10 dp converted to pixels. It is reused for both text rows and for all four margins of
		// the button.
		int padding = UIUtil.dip2px(activity, 10);

		addText(layout, "提示", 16, "#888888", 0, padding);

		addText(layout, "提交成功，\n我们会尽快为您处理！", 18, "#222222", 0, padding);

		Button okBtn = createButton("确定", R.drawable.state_list_rounded_rectangle_solid_yellow,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// dismiss runs before the callback, so the callback runs after the dialog
						// has started to close.
						dismiss();
						if (onResult != null) {
							onResult.onResult();
						}
					}
				});
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(padding, padding, padding, padding);
		layout.addView(okBtn, lparams);

		setContentView(layout);
		// Example: on a screen 1080 px wide the window width is 1080 * 9 / 10 = 972 px.
		setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
	}

	@Override
	protected Animation getDefaultInAnimation() {
		AlphaAnimation inAnimation = new AlphaAnimation(0, 1);
		inAnimation.setInterpolator(new AccelerateInterpolator());
		// Keeps alpha at 1 once the fade-in ends instead of snapping back to the start value.
		inAnimation.setFillAfter(true);
		inAnimation.setDuration(300);
		return inAnimation;
	}

	@Override
	protected Animation getDefaultOutAnimation() {
		AlphaAnimation outAnimation = new AlphaAnimation(1, 0);
		outAnimation.setInterpolator(new DecelerateInterpolator());
		outAnimation.setDuration(300);
		return outAnimation;
	}
}
