/*
 * Builds a loading dialog with a spinning image above an optional message, set on a white rounded
 * panel that is nine tenths of the screen wide. The constructor builds the whole view tree and
 * starts the spin, so the spinner turns from construction onward. setMessage only shows, hides or
 * fills the text line. The two overridden hooks give the CustomDialog base a fade-in and a
 * fade-out.
 */
package com.calnovan.xinleju.framework.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

public class ProgressDialog extends CustomDialog {

	private TextView textView;

	public ProgressDialog(Activity context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// The pivot sits at half the image's own width and height, so it spins about its centre
		// and not its top-left corner.
		RotateAnimation rotateAnim = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// One full turn takes 1200 ms and repeats without end, and the linear interpolator keeps
		// the speed even so there is no pause between turns.
		rotateAnim.setDuration(1200);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setInterpolator(new LinearInterpolator());

		ImageView progressView = new ImageView(context);
		progressView.setBackgroundResource(R.drawable.state_view_loading);
		progressView.startAnimation(rotateAnim);

		int size = UIUtil.dip2px(context, 50);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER;
		params.topMargin = UIUtil.dip2px(context, 15);
		layout.addView(progressView, params);

		textView = new TextView(context);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		// The text starts hidden, so with no message the panel shows only the spinner and the text
		// margins take no space.
		textView.setVisibility(View.GONE);
		int padding = UIUtil.dip2px(context, 15);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.topMargin = padding;
		params.bottomMargin = padding;
		params.leftMargin = padding;
		params.rightMargin = padding;
		layout.addView(textView, params);

		setContentView(layout);

		// Multiplying before dividing limits integer loss; a 1080-pixel screen gives 1080 * 9 / 10
		// = 972.
		setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
		float radius = 10;
		// The eight values are the x and y radii of the four corners, all 10 px, and the null
		// inner shape makes the rectangle solid.
		float[] outerR = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(Color.WHITE);
		setWindowBackground(drawable);
	}

	public void setMessage(String message) {
		// Null or empty text hides the line again, so one dialog can be reused with and without a
		// message.
		if (TextUtils.isEmpty(message)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(message);
		}
	}

	/**
	 * 创建进入动画
	 */
	@Override
	protected Animation getDefaultInAnimation() {
		Animation inAnim = new AlphaAnimation(0, 1);
		inAnim.setInterpolator(new AccelerateInterpolator());
		// Keeps the final alpha of 1 after the fade ends so the dialog does not snap back to
		// transparent.
		inAnim.setFillAfter(true);
		inAnim.setDuration(300);
		return inAnim;
	}

	/**
	 * 创建退出动画
	 */
	@Override
	protected Animation getDefaultOutAnimation() {
		Animation outAnim = new AlphaAnimation(1, 0);
		outAnim.setInterpolator(new DecelerateInterpolator());
		outAnim.setDuration(300);
		return outAnim;
	}

}
