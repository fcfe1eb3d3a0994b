/*
 * Shows a notice that the current order must be cancelled through customer service, with the
 * service number in the text. A white rounded card sits in a transparent RelativeLayout, with a
 * close button pinned to the top right. The card holds a title, the message, and two equal-width
 * buttons. One button just dismisses; the other starts a call to PHONE_NUMBER through
 * LauncherManager and then dismisses. Showing and hiding use 300 ms fade animations, and the width
 * is nine tenths of the screen.
 */
package com.calnovan.xinleju.business.cleanness.ui;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.LauncherManager;
import com.calnovan.xinleju.framework.util.UIUtil;

public final class CancelOrderTipDialog extends CustomDialog {
	/**
	 * Dialled without spaces; the message text below shows the number separately, so both must
	 * change together.
	 */
	private static final String PHONE_NUMBER = "4000000000";
	
	/**
	 * 构造函数
	 * @param activity
	 */
	public CancelOrderTipDialog(final Activity activity) {
		super(activity);
		
		// 布局背景
		RelativeLayout parentLayout = new RelativeLayout(activity);
		// The parent is transparent, so only the card and the close button are visible.
		parentLayout.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		{
			// RoundRectShape takes eight values, an x/y radius pair for each of the four corners,
			// in pixels; null inset and inner radii give a solid filled shape.
			float radius = 10;
			RoundRectShape rr = new RoundRectShape(new float[] {
					radius, radius, 
					radius, radius, 
					radius, radius,
					radius, radius
			}, null, null);
			ShapeDrawable bg = new ShapeDrawable(rr);
			bg.getPaint().setColor(Color.WHITE);
			layout.setBackgroundDrawable(bg);
		}
		RelativeLayout.LayoutParams rlp = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The 20 dp top and right margins move the card down and left, so the close button,
		// aligned to the parent's top right, overlaps its corner.
		rlp.topMargin = UIUtil.dip2px(activity, 20);
		rlp.rightMargin = UIUtil.dip2px(activity, 20);
		parentLayout.addView(layout, rlp);
		
		ImageButton closeBtn = new ImageButton(activity);
		closeBtn.setBackgroundResource(R.drawable.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The button is added after the card, so it is drawn above it.
		parentLayout.addView(closeBtn, rlp);
		
		int padding = UIUtil.dip2px(activity, 10);
		
		TextView titleTv = new TextView(activity);
		titleTv.setText("提示");
		titleTv.setTextSize(16);
		titleTv.setTextColor(Color.parseColor("#888888"));
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(0, padding, 0, padding);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(titleTv, lparams);
		
		TextView messageTv = new TextView(activity);
		// The displayed number must match PHONE_NUMBER.
		messageTv.setText("当前订单阿姨已经安排上门服务，\n请联系客服人工取消订单。\n客服电话：400 000 0000");
		messageTv.setTextSize(18);
		messageTv.setTextColor(Color.parseColor("#222222"));
		messageTv.setGravity(Gravity.CENTER);
		messageTv.setPadding(0, padding, 0, padding);
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(messageTv, lparams);
		
		LinearLayout footer = new LinearLayout(activity);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		
		Button okBtn = new Button(activity);
		okBtn.setText("我知道了");
		okBtn.setTextSize(18);
		okBtn.setTextColor(Color.WHITE);
		okBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Button cancelBtn = new Button(activity);
		cancelBtn.setText("联系客服");
		cancelBtn.setTextSize(18);
		cancelBtn.setTextColor(Color.WHITE);
		cancelBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dial request is made before the dialog closes.
				LauncherManager.call(activity, PHONE_NUMBER);
				dismiss();
			}
		});
		
		// With weight 1 in a horizontal layout the buttons split the width equally; the same
		// params object, with 10 dp margins on all sides, is used for both.
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lparams.topMargin = UIUtil.dip2px(activity, 10);
		lparams.leftMargin = UIUtil.dip2px(activity, 10);
		lparams.rightMargin = UIUtil.dip2px(activity, 10);
		lparams.bottomMargin = UIUtil.dip2px(activity, 10);
		footer.addView(okBtn, lparams);
		footer.addView(cancelBtn, lparams);
		
		layout.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		setContentView(parentLayout);
		// The multiplication happens first in integer math, so a 1080 px screen gives 972.
		setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
	}
	
	@Override
	protected Animation getDefaultInAnimation() {
		AlphaAnimation inAnimation = new AlphaAnimation(0, 1);
		inAnimation.setInterpolator(new AccelerateInterpolator());
		// fillAfter keeps the view fully opaque after the fade-in ends.
		inAnimation.setFillAfter(true);
		inAnimation.setDuration(300);
		return inAnimation;
	}
	
	@Override
	protected Animation getDefaultOutAnimation() {
		AlphaAnimation outAnimation = new AlphaAnimation(1, 0);
		outAnimation.setInterpolator(new DecelerateInterpolator());
		// The fade-out has no fillAfter, unlike the fade-in.
		outAnimation.setDuration(300);
		return outAnimation;
	}
	
}
