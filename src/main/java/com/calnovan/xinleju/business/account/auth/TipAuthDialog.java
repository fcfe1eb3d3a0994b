/*
 * Builds a modal prompt in code that says a feature needs owner authentication, with close, cancel
 * and confirm buttons. A transparent RelativeLayout holds a rounded white column for the title,
 * message and button bar, and the close button is pinned top right. Confirm starts AuthActivity
 * and passes the calling Activity's class. Close, cancel and confirm each dismiss the dialog and
 * call the optional OnResult.onCancel. Width is 90% of the screen, and alpha animations fade the
 * dialog in and out.
 */
package com.calnovan.xinleju.business.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.calnovan.xinleju.framework.util.UIUtil;

public final class TipAuthDialog extends CustomDialog {

	/**
	 * Within this dialog, only onCancel is ever called: by the close button, the cancel button and
	 * confirm.
	 */
	public static interface OnResult {

		/**
		 * 认证成功后调用
		 */
		public void onSuccess();

		/**
		 * 取消认证
		 */
		public void onCancel();
	}

	/**
	 * Without a listener the buttons only dismiss the dialog; confirm also opens AuthActivity.
	 */
	public TipAuthDialog(final Activity activity) {
		this(activity, null);
	}


	public TipAuthDialog(final Activity activity, final OnResult onResult) {

		super(activity);

		final RelativeLayout root = new RelativeLayout(activity);
		root.setBackgroundColor(Color.TRANSPARENT);
		
		// 内容区域
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		// RoundRectShape takes an x and a y radius for each of the four corners, hence eight
		// values of 10 px; null inset and inner radii give a filled shape.
		float r = 10;
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
		ShapeDrawable bgShape = new ShapeDrawable(roundRectShape);
		bgShape.getPaint().setColor(Color.WHITE);
		content.setBackgroundDrawable(bgShape);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The top and right margins move the white box 20dp away from the corner where the close
		// button sits, so the button overlaps the box's corner.
		lp.topMargin = UIUtil.dip2px(activity, 20);
		lp.rightMargin = UIUtil.dip2px(activity, 20);
		root.addView(content, lp);

		// 关闭按钮
		ImageButton closeBtn = new ImageButton(activity);
		closeBtn.setBackgroundResource(R.drawable.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (onResult != null) {
					onResult.onCancel();
				}
			}
		});
		// Added after content, so it is drawn on top of it.
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		root.addView(closeBtn, lp);

		int padding = UIUtil.dip2px(activity, 10);

		// 提示
		TextView tipTv = new TextView(activity);
		tipTv.setText("提示");
		tipTv.setTextSize(16);
		tipTv.setTextColor(Color.parseColor("#888888"));
		tipTv.setGravity(Gravity.CENTER);
		tipTv.setPadding(0, padding, 0, padding);
		// One params object is shared by the title, message and button bar; each fills the width
		// and wraps its height.
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(tipTv, blp);

		// 提示信息
		TextView msgTv = new TextView(activity);
		msgTv.setText("此功能只对认证业主开放，快去认证吧");
		msgTv.setTextSize(18);
		msgTv.setTextColor(Color.parseColor("#222222"));
		msgTv.setGravity(Gravity.CENTER);
		msgTv.setPadding(0, padding, 0, padding);
		content.addView(msgTv, blp);

		LinearLayout btnBar = new LinearLayout(activity);
		btnBar.setOrientation(LinearLayout.HORIZONTAL);

		// 认证按钮
		Button confirmBtn = new Button(activity);
		confirmBtn.setText("认 证");
		confirmBtn.setTextSize(18);
		confirmBtn.setTextColor(Color.WHITE);
		confirmBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// AuthActivity receives this Bundle under KEY_ARGS, holding the caller's class
				// under KEY_JUMP_TO_ACTIVITY.
				args.putSerializable(Constants.KEY_JUMP_TO_ACTIVITY, activity.getClass());
				Intent intent = new Intent(activity, AuthActivity.class).putExtra(Constants.KEY_ARGS, args);
				activity.startActivity(intent);
				// Unlike the other two buttons, here the listener runs before dismiss.
				if (onResult != null) {
					onResult.onCancel();
				}
				dismiss();
			}
		});

		// 取消按钮
		Button cancelBtn = new Button(activity);
		cancelBtn.setText("取 消");
		cancelBtn.setTextSize(18);
		cancelBtn.setTextColor(Color.WHITE);
		cancelBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_blue);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (onResult != null) {
					onResult.onCancel();
				}
			}
		});

		// MATCH_PARENT with weight 1 on both buttons splits the bar evenly; cancel is added first,
		// so it sits on the left.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		layoutParams.topMargin = UIUtil.dip2px(activity, 10);
		layoutParams.leftMargin = UIUtil.dip2px(activity, 10);
		layoutParams.rightMargin = UIUtil.dip2px(activity, 10);
		layoutParams.bottomMargin = UIUtil.dip2px(activity, 10);

		btnBar.addView(cancelBtn, layoutParams);
		btnBar.addView(confirmBtn, layoutParams);

		content.addView(btnBar, blp);

		setContentView(root);
		// 设置宽度
		Environment env = Environment.getInstance();
		// Integer math: a 1080 px screen gives 1080 * 9 / 10 = 972 px.
		setWindowWidth(env.getScreenWidth() * 9 / 10);
	}

	@Override
	protected Animation getDefaultInAnimation() {
		// Fades from transparent to opaque over 300 ms; fillAfter keeps the opaque end state after
		// the animation ends.
		AlphaAnimation ainAnim = new AlphaAnimation(0.0f, 1.0f);
		ainAnim.setInterpolator(new AccelerateInterpolator());
		ainAnim.setFillAfter(true);
		ainAnim.setDuration(300);
		return ainAnim;
	}

	@Override
	protected Animation getDefaultOutAnimation() {
		// Fades to transparent over 300 ms, without the fillAfter used by the in animation.
		AlphaAnimation ainAnim = new AlphaAnimation(1.0f, 0.0f);
		ainAnim.setInterpolator(new DecelerateInterpolator());
		ainAnim.setDuration(300);
		return ainAnim;
	}
}
