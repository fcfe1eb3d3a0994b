/*
 * Builds a notice dialog in code saying the user has not verified the named community and some
 * features are unavailable. The views sit in a vertical layout with a title, the message and an
 * acknowledge button on a rounded white background, sized to nine tenths of the screen width. The
 * button runs an optional OnResult callback and then dismisses the dialog. Fade animations replace
 * the CustomDialog defaults for showing and hiding.
 */
package com.calnovan.xinleju.business.index.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

public final class TipNotAuthDialog extends CustomDialog {
	/**
	 * Passes a null callback, so the button only dismisses.
	 */
	public TipNotAuthDialog(Activity activity, String comunityName) {
		this(activity, comunityName, null);
	}

	public TipNotAuthDialog(Activity activity, String comunityName,
			final OnResult onResult) {
		super(activity);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);

		// Eight values give an x and y radius for each of the four corners, all 10 px.
		RoundRectShape rectShape = new RoundRectShape(new float[] { 10, 10, 10,
				10, 10, 10, 10, 10 }, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rectShape);
		drawable.getPaint().setColor(Color.WHITE);
		linearLayout.setBackgroundDrawable(drawable);

		// Ten dip converted to pixels, reused for the title and message padding.
		int padding = UIUtil.dip2px(activity, 10);

		TextView title = new TextView(activity);
		title.setText("提示");
		title.setTextSize(16);
		title.setTextColor(Color.parseColor("#888888"));
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, padding, 0, padding);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(title, titleParams);

		TextView message = new TextView(activity);
		message.setText("您没有认证<" + comunityName + ">小区,部分功能无法使用");
		message.setTextSize(18);
		message.setTextColor(Color.parseColor("#222222"));
		message.setGravity(Gravity.CENTER);
		message.setPadding(padding, padding, padding, padding);
		// Reuses titleParams, so the message also fills the width and wraps its height.
		linearLayout.addView(message, titleParams);

		Button button = new Button(activity);
		button.setText("知道了");
		button.setTextSize(18);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, while the dialog is still showing.
				if (onResult != null) {
					onResult.onResult();
				}
				dismiss();
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttonParams.topMargin = UIUtil.dip2px(activity, 10);
		buttonParams.leftMargin = UIUtil.dip2px(activity, 10);
		buttonParams.rightMargin = UIUtil.dip2px(activity, 10);
		buttonParams.bottomMargin = UIUtil.dip2px(activity, 10);
		linearLayout.addView(button, buttonParams);

		setContentView(linearLayout);
		// E.g. a 1080 px wide screen gives 9 * 1080 / 10 = 972 px.
		setWindowWidth(9 * Environment.getInstance().getScreenWidth() / 10);
	}

	@Override
	protected Animation getDefaultInAnimation() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setInterpolator(new AccelerateInterpolator());
		// fillAfter keeps the dialog fully opaque after the 300 ms fade-in ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	@Override
	protected Animation getDefaultOutAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300);
		return animation;
	}

	/**
	 * Notified when the user presses the acknowledge button.
	 */
	public interface OnResult {
		public void onResult();
	}
}
