/*
 * Builds a login-required prompt dialog entirely in code: a transparent RelativeLayout holds a
 * white rounded card and a close button, and the card stacks a title, a message and a row with
 * Cancel and Login buttons. The constructor assembles the views, sets them as content and sizes
 * the window to nine tenths of the screen width. Close and Cancel dismiss the dialog and notify
 * the optional OnResult. Login opens LoginActivity, notifies both listeners, dismisses the dialog
 * and finishes the host activity. The two overrides supply 300 ms fade-in and fade-out animations.
 */
package com.calnovan.xinleju.business.account.login;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

/*
 * 只能通过CustomDialog的子类控制修改dialog的样式，且dialog的内容部分只能在其这部分
 * CustomDialog对象的setContentView()设置
 */
public final class TipLoginDialog extends CustomDialog {
	/**
	 * 监听器
	 */
	private ClickLoginCallback clickLoginCallback;

	public interface OnResult {
		/**
		 * 登录成功回调成功
		 */
		void onSuccess();

		/**
		 * 取消登录
		 */
		void onCancel();
	}

	/**
	 * 回调接口
	 */
	public interface ClickLoginCallback {
		void clickLogin();
	}

	/**
	 * @param callback
	 *            的监听器
	 */
	public void setClickLoginCallback(ClickLoginCallback callback) {
		// This can be set after construction because the Login handler reads the field only when
		// clicked; while it is null, no click notification is sent.
		this.clickLoginCallback = callback;
	}

	public TipLoginDialog(final Activity activity) {
		// Without an OnResult, Close and Cancel only dismiss the dialog.
		this(activity, null);
	}

	public TipLoginDialog(final Activity activity, final OnResult onResult) {
		super(activity);

		// 透明背景
		RelativeLayout mLayout = new RelativeLayout(activity);
		mLayout.setBackgroundColor(Color.TRANSPARENT);

		// 最外层线性布局
		LinearLayout mMainLinearLayout = new LinearLayout(activity);
		mMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mMainLinearLayout.setGravity(Gravity.CENTER);
		final float radius = 10;
		// RoundRectShape takes eight values, an x and a y radius for each of the four corners, all
		// 10 px here; the null inset and inner radii give a solid shape with no hole.
		RoundRectShape roundRectShape = new RoundRectShape(new float[] { radius,
				radius, radius, radius, radius, radius, radius, radius }, null,
				null);
		final ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
		drawable.getPaint().setColor(Color.WHITE);
		// 设置 最外层线性布局 的背景圆角图片
		mMainLinearLayout.setBackgroundDrawable(drawable);

		// 添加最外层线性布局布局参数
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 20dp top and right margins move the card away from the parent's top-right corner,
		// leaving room there for the close button, which is aligned to the parent's right edge.
		layoutParams.topMargin = UIUtil.dip2px(activity, 20);
		layoutParams.rightMargin = UIUtil.dip2px(activity, 20);

		mLayout.addView(mMainLinearLayout, layoutParams);

		// 关闭按钮
		ImageButton cancelIbtn = new ImageButton(activity);
		cancelIbtn.setBackgroundResource(R.drawable.close_btn);
		cancelIbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (onResult != null) {
					onResult.onCancel();
				}
			}
		});

		RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The button is added after the card, so it is drawn above the card where the two overlap.
		mLayout.addView(cancelIbtn, layoutParams2);

		// 提示标题
		final int padding = UIUtil.dip2px(activity, 10);
		TextView mLoginTipTv1 = new TextView(activity);
		mLoginTipTv1.setText("提示");
		mLoginTipTv1.setTextSize(16);
		mLoginTipTv1.setTextColor(Color.parseColor("#888888"));
		mLoginTipTv1.setGravity(Gravity.CENTER);
		mLoginTipTv1.setPadding(0, padding, 0, padding);

		// This one params object is reused for the title, the message and the button row, so each
		// of them fills the card's width.
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMainLinearLayout.addView(mLoginTipTv1, layoutParams3);

		// 提示文字内容
		TextView mLoginTipTv2 = new TextView(activity);
		mLoginTipTv2.setText("此功能只对登录用户开放，快去登录吧");
		mLoginTipTv2.setTextSize(18);
		mLoginTipTv2.setTextColor(Color.parseColor("#222222"));
		mLoginTipTv2.setGravity(Gravity.CENTER);
		mLoginTipTv2.setPadding(0, padding, 0, padding);

		mMainLinearLayout.addView(mLoginTipTv2, layoutParams3);

		// 取消 登录 线性布局
		LinearLayout mCancelOpLinearLayout = new LinearLayout(activity);
		mCancelOpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 取消 按钮
		Button cancelOpBtn = new Button(activity);
		cancelOpBtn.setText("取 消");
		cancelOpBtn.setTextSize(18);
		cancelOpBtn.setTextColor(Color.WHITE);
		cancelOpBtn
				.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_blue);
		// Dismisses and reports onCancel, like the close button.
		cancelOpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (onResult != null) {
					onResult.onCancel();
				}
			}
		});

		// Both buttons use this params object with weight 1, so they split the row width equally,
		// and each has a 10dp margin on every side.
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		layoutParams5.topMargin = UIUtil.dip2px(activity, 10);
		layoutParams5.leftMargin = UIUtil.dip2px(activity, 10);
		layoutParams5.rightMargin = UIUtil.dip2px(activity, 10);
		layoutParams5.bottomMargin = UIUtil.dip2px(activity, 10);

		mCancelOpLinearLayout.addView(cancelOpBtn, layoutParams5);

		// 登录 按钮
		Button loginOpBtn = new Button(activity);
		loginOpBtn.setText("登 录");
		loginOpBtn.setTextSize(18);
		loginOpBtn.setTextColor(Color.WHITE);
		loginOpBtn
				.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		loginOpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the host after LoginActivity is launched removes the host from the
				// back stack; both listeners run before the dialog is dismissed.
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				if (onResult != null) {
					onResult.onCancel();
				}
				if (clickLoginCallback != null) {
					clickLoginCallback.clickLogin();
				}
				dismiss();
				activity.finish();

			}
		});

		mCancelOpLinearLayout.addView(loginOpBtn, layoutParams5);

		mMainLinearLayout.addView(mCancelOpLinearLayout, layoutParams3);

		this.setContentView(mLayout);
		// The multiplication happens before the integer division, so a 1080 px wide screen gives
		// 1080 * 9 / 10 = 972 px.
		this.setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
	}

	/**
	 * @return 返回dialog的弹出动画。
	 * */
	@Override
	protected Animation getDefaultInAnimation() {
		// Fades from transparent to opaque over 300 ms, starting slowly; setFillAfter keeps full
		// opacity after the animation ends.
		final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	/**
	 * @return 返回dialog的消失动画。
	 * */
	@Override
	protected Animation getDefaultOutAnimation() {
		// Fades from opaque to transparent over 300 ms, slowing toward the end; unlike the in
		// animation, it does not set fillAfter.
		final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300);
		return animation;
	}
}
