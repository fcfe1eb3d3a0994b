/*
 * Builds in code a modal alert for page scripts: a message and one confirm button on a white
 * rounded card about 90% of the screen wide. Tapping the button calls the optional OnResult and
 * then dismisses the dialog. Back and outside touches are turned off, so the button is the user's
 * way to close it.
 */
package com.calnovan.xinleju.framework.browser;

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
import com.calnovan.xinleju.framework.util.UIUtil;

public final class JsAlertDialog extends CustomDialog {

	public JsAlertDialog(Activity activity, String message) {
		// The one-argument form passes a null callback, so the button only dismisses.
		this(activity, message, null);
	}

	public JsAlertDialog(final Activity activity, String message, final OnResult onResult) {
		super(activity);

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		setContentView(linearLayout);
		// RoundRectShape takes radii in raw pixels, so corners are 10 px on any screen, unlike the
		// padding below, which is converted from dip.
		float radius = 10;

		// The eight values are x and y radii for each of the four corners, so all corners round
		// equally.
		float[] roundnessArr = new float[] { radius, radius, radius, radius, radius, radius, radius,
				radius };
		RoundRectShape roundnessShape = new RoundRectShape(roundnessArr, null, null);
		ShapeDrawable bgDrawable = new ShapeDrawable(roundnessShape);
		bgDrawable.getPaint().setColor(Color.WHITE);
		// Integer arithmetic: a 1080 px screen gives 1080 * 9 / 10 = 972 px.
		bgDrawable.setIntrinsicWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
		linearLayout.setBackgroundDrawable(bgDrawable);

		int padding = UIUtil.dip2px(activity, 10);
		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			{
				TextView textView = new TextView(activity);
				textView.setText(message);
				textView.setTextSize(18);
				textView.setTextColor(Color.parseColor("#222222"));
				// Top padding is three times the side padding, leaving extra space above the
				// message.
				textView.setPadding(padding, padding * 3, padding, padding);
				textView.setGravity(Gravity.CENTER);
				linearLayout.addView(textView, layoutParams);
			}

			{
				Button button = new Button(activity);
				button.setText("确定");
				button.setTextSize(18);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// onResult runs before dismiss, so the callback sees the dialog still
						// showing.
						if (null != onResult) {
							onResult.onResult();
						}
						JsAlertDialog.this.dismiss();
					}
				});
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.topMargin = UIUtil.dip2px(activity, 10);
				layoutParams2.leftMargin = UIUtil.dip2px(activity, 10);
				layoutParams2.rightMargin = UIUtil.dip2px(activity, 10);
				layoutParams2.bottomMargin = UIUtil.dip2px(activity, 10);
				linearLayout.addView(button, layoutParams2);
			}
		}

		// Both calls together keep the back key and outside taps from closing the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// The window width is set to the same 90% as the background's intrinsic width, so card and
		// window match.
		setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);

	}

	/**
	 * Callback for the confirm button; it takes no value because the dialog has a single choice.
	 */
	public interface OnResult {
		public void onResult();
	}
}
