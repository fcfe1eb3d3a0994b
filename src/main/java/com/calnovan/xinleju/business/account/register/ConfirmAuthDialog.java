/*
 * Builds a non-cancelable prompt entirely in code, asking the user whether to go through owner
 * verification now, on a rounded white panel with a title, a message and two equal-width buttons.
 * The "verify now" button starts AuthActivity, passing IndexActivity as the screen to go to
 * afterwards. The "later" button starts IndexActivity directly. Either button then notifies the
 * optional OnResult callback and dismisses the dialog. The two animation overrides replace the
 * base dialog's default entry and exit with 300 ms fades.
 */
package com.calnovan.xinleju.business.account.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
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
import com.calnovan.xinleju.business.account.auth.AuthActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

public final class ConfirmAuthDialog extends CustomDialog {
	
	/**
	 * Reports which button closed the dialog; each method runs after the next activity has been
	 * started and before the dialog is dismissed.
	 */
	public interface OnResult {
		
		public void onSuccess();
		
		public void onCancel();
	}

	/**
	 * Builds the dialog with no callback; both click handlers check for null, so no listener is
	 * notified.
	 */
	public ConfirmAuthDialog(final Activity activity) {
		this(activity, null);
	}
	
	public ConfirmAuthDialog(final Activity activity, final OnResult onResult) {
		super(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
		float r = 10f;
		// Eight values give an x and a y radius for each of the four corners, so every corner is
		// rounded by 10 px; the null inset and inner radii make it a solid filled shape.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(Color.WHITE);
		layout.setBackgroundDrawable(drawable);
		
		// The same 10 dip value pads the text rows and, further down, sets the button margins.
		int padding = UIUtil.dip2px(activity, 10);
		
		TextView titleTv = new TextView(activity);
		titleTv.setText("是否去进行业主认证");
		titleTv.setTextSize(18);
		titleTv.setTextColor(Color.parseColor("#222222"));;
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(0, padding, 0, padding);
		// These params are reused for the message row and the footer row, so all three rows fill
		// the width and wrap their height.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(titleTv, titleParams);
		
		TextView messageTv = new TextView(activity);
		messageTv.setText("进行业主认证可享受优惠");
		messageTv.setTextSize(15);
		messageTv.setTextColor(Color.parseColor("#222222"));;
		messageTv.setGravity(Gravity.CENTER);
		messageTv.setPadding(0, padding, 0, padding);
		layout.addView(messageTv, titleParams);
		
		LinearLayout footerLayout = new LinearLayout(activity);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		Button okBtn = new Button(activity);
		okBtn.setText("现在认证");
		okBtn.setTextSize(18);
		okBtn.setTextColor(Color.WHITE);
		okBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next screen's class goes in as a Serializable inside a nested bundle stored
				// under "args", so AuthActivity receives it as "jump_to_activity".
				Bundle b = new Bundle();
				b.putSerializable("jump_to_activity", IndexActivity.class);
				Intent i = new Intent(activity, AuthActivity.class);
				i.putExtra("args", b);
				activity.startActivity(i);
				if (onResult != null) {
					onResult.onSuccess();
				}
				ConfirmAuthDialog.this.dismiss();
			}
		});
		
		Button cancelBtn = new Button(activity);
		cancelBtn.setText("稍后认证");
		cancelBtn.setTextSize(18);
		cancelBtn.setTextColor(Color.WHITE);
		cancelBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_blue);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, IndexActivity.class);
				activity.startActivity(intent);
				if (onResult != null) {
					onResult.onCancel();
				}
				ConfirmAuthDialog.this.dismiss();
			}
		});
		// Both buttons share these params with weight 1 in a horizontal row, so they split the
		// width evenly; cancel is added first, so it sits on the left.
		LinearLayout.LayoutParams listBtnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		listBtnParams.topMargin = UIUtil.dip2px(activity, 10);
		listBtnParams.leftMargin = UIUtil.dip2px(activity, 10);
		listBtnParams.rightMargin = UIUtil.dip2px(activity, 10);
		listBtnParams.bottomMargin = UIUtil.dip2px(activity, 10);
		footerLayout.addView(cancelBtn, listBtnParams);
		footerLayout.addView(okBtn, listBtnParams);
		layout.addView(footerLayout, titleParams);
		
		// The panel is 90% of the screen width; for example, 1080 px gives 1080*9/10 = 972 px.
		// Multiplying before dividing keeps integer math from truncating 9/10 to 0.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Environment.getInstance().getScreenWidth() * 9 / 10, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(layout, params);
		// Marked not cancelable, so the dialog is meant to close only through one of its two
		// buttons.
		setCancelable(false);
	}

	@Override
	protected Animation getDefaultInAnimation() {
		// Accelerating fade from transparent to opaque; fillAfter keeps the panel opaque once the
		// animation ends.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	@Override
	protected Animation getDefaultOutAnimation() {
		// Decelerating fade from opaque to transparent, with no fillAfter since the dialog is
		// being dismissed.
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300);
		return animation;
	}
}
