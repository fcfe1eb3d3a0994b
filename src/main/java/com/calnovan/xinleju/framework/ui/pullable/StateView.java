/*
 * A vertical, centred LinearLayout holding a spinning image, a text and a button, all built once
 * in initView. Each show method makes the view visible, then chooses which children appear. The
 * spinner runs only in showProgress. stopProgress clears it whenever an error is shown or the view
 * is hidden through setVisibility.
 */
package com.calnovan.xinleju.framework.ui.pullable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.util.LauncherManager;
import com.calnovan.xinleju.framework.util.UIUtil;

/**
 * 状态View：加载中、出错提示、出错提示加操作按钮<br>
 * 盖在内容上方，内容正常显示时由调用者隐藏
 */
public final class StateView extends LinearLayout {

	private ImageView progressView;

	private TextView textView;

	private Button actionBtn;

	/**
	 * One shared animation: a full turn around the image's centre every 1200 ms, repeating forever
	 * at constant speed.
	 */
	private RotateAnimation rotateAnimation;

	public StateView(Context context) {
		super(context);
		initView(context);
	}

	public StateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		// 加到父View时没有指定大小就填满父View
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		int size = UIUtil.dip2px(context, 50);
		progressView = new ImageView(context);
		// Set as the background, so the image fills the 50dp square that the rotation turns.
		progressView.setBackgroundResource(R.drawable.state_view_loading);
		addView(progressView, new LayoutParams(size, size));

		textView = new TextView(context);
		textView.setTextSize(16);
		textView.setTextColor(Color.parseColor("#888888"));
		textView.setGravity(Gravity.CENTER);
		int padding = UIUtil.dip2px(context, 15);
		textView.setPadding(padding, padding, padding, padding);
		// The text and button wrap their content and are centred by this layout's gravity.
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		actionBtn = new Button(context);
		actionBtn.setTextSize(16);
		actionBtn.setTextColor(Color.WHITE);
		actionBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
		addView(actionBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示加载中
	 */
	public void showProgress(String text) {
		setVisibility(VISIBLE);
		progressView.setVisibility(VISIBLE);
		// Starting the shared animation again restarts it from angle 0.
		progressView.startAnimation(rotateAnimation);
		showText(text);
		actionBtn.setVisibility(GONE);
	}

	/**
	 * 只显示提示文字
	 */
	public void showErrorTextOnly(String text) {
		setVisibility(VISIBLE);
		// The spinner is stopped and hidden, so only the text shows.
		stopProgress();
		showText(text);
		actionBtn.setVisibility(GONE);
	}

	/**
	 * 显示提示文字和操作按钮
	 * 
	 * @param text
	 *            提示文字
	 * @param actionText
	 *            按钮文字
	 * @param action
	 *            点按钮时执行
	 */
	public void showErrorWithAction(String text, String actionText, final Runnable action) {
		setVisibility(VISIBLE);
		stopProgress();
		showText(text);
		actionBtn.setVisibility(VISIBLE);
		// Each call installs a new listener, replacing the previous action; a null action makes
		// the button do nothing.
		actionBtn.setText(actionText);
		actionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action != null) {
					action.run();
				}
			}
		});
	}

	/**
	 * 显示没有网络，按钮打开网络设置
	 */
	public void showErrorBecauseNoNetworking() {
		showErrorWithAction("网络未连接", "设置网络", new Runnable() {
			@Override
			public void run() {
				// The settings screen is opened only from an Activity context; otherwise the tap
				// does nothing.
				if (getContext() instanceof Activity) {
					LauncherManager.startNetSetting((Activity) getContext());
				}
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		// Any hide, GONE or INVISIBLE, also stops the spinner. The show methods pass VISIBLE
		// first, which leaves the spinner for each method to set.
		super.setVisibility(visibility);
		if (visibility != VISIBLE) {
			stopProgress();
		}
	}

	private void stopProgress() {
		progressView.clearAnimation();
		progressView.setVisibility(GONE);
	}

	private void showText(String text) {
		textView.setText(text);
		// Null or empty text hides the text view, so its 15dp padding leaves no gap.
		textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
	}
}
