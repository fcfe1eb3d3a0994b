/*
 * Base dialog with a wrap-content window and helpers that build content in code. setContentView
 * records the view that show animates with getDefaultInAnimation. dismiss plays
 * getDefaultOutAnimation on that view and closes the window only after its duration, using a
 * main-thread Handler that also runs delayed shows. Both hooks return null here, so unless a
 * subclass overrides them show and dismiss act at once. The dismissing flag stops a running exit
 * from being restarted.
 */
package com.calnovan.xinleju.framework.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.util.DebugLog;

/**
 * 自定义对话框基类<br>
 * 无标题、透明窗口背景；显示时内容播放进入动画，关闭时先播放退出动画再关闭
 */
public class CustomDialog extends Dialog {

	private static final String TAG = CustomDialog.class.getSimpleName();

	/**
	 * Used for the isFinishing check and as the Context of the views made by addText and
	 * createButton.
	 */
	private final Activity activity;

	/**
	 * Runs both delayed shows and delayed closes on the main thread; dismiss clears all of its
	 * pending work.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 内容View，用来播放进入和退出动画
	 */
	private View contentView;

	/**
	 * 正在播放退出动画
	 */
	private boolean dismissing;

	public CustomDialog(Activity activity) {
		// The window starts at wrap-content size; setWindowWidth and setWindowHeight can later
		// replace either value.
		super(activity, R.style.FrameworkCustomDialog);
		this.activity = activity;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(attributes);
	}

	/**
	 * 获取所属的Activity
	 */
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void setContentView(View view) {
		contentView = view;
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentView = view;
		super.setContentView(view, params);
	}

	/**
	 * 设置窗口宽度(像素)
	 */
	public void setWindowWidth(int width) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = width;
		getWindow().setAttributes(attributes);
	}

	/**
	 * 设置窗口高度(像素)
	 */
	public void setWindowHeight(int height) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.height = height;
		getWindow().setAttributes(attributes);
	}

	/**
	 * 设置背景变暗的程度，0为不变暗，1为全黑
	 */
	public void setDim(float dim) {
		// The window dims only while FLAG_DIM_BEHIND is set, so the flag is added together with
		// the amount, e.g. 0.5 for half dark.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.dimAmount = dim;
		getWindow().setAttributes(attributes);
	}

	/**
	 * 设置窗口背景
	 */
	public void setWindowBackground(Drawable drawable) {
		getWindow().setBackgroundDrawable(drawable);
	}

	/**
	 * 在layout中加入一行居中的文字(标题或提示)，子类用来拼出内容
	 */
	protected void addText(LinearLayout layout, String text, int size, String color, int hPadding, int vPadding) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		// The single-argument setTextSize takes sp, so size 16 means 16 sp.
		textView.setTextSize(size);
		// color must be a string that Color.parseColor accepts, such as #888888, or this throws
		// IllegalArgumentException.
		textView.setTextColor(Color.parseColor(color));
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(hPadding, vPadding, hPadding, vPadding);
		layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 白字按钮
	 */
	protected Button createButton(String text, int background, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setTextSize(18);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(background);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * 在layout中加入并排的灰色"取消"和黄色okText两个按钮
	 */
	protected void addButtons(LinearLayout layout, int padding, String okText, View.OnClickListener onCancel,
			View.OnClickListener onOk) {
		LinearLayout footer = new LinearLayout(activity);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		// Width 0 with weight 1 gives each button an equal half of the row, with padding as a
		// margin on every side.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		btnParams.setMargins(padding, padding, padding, padding);
		footer.addView(createButton("取消", R.drawable.state_list_rounded_rectangle_solid_gray, onCancel), btnParams);
		footer.addView(createButton(okText, R.drawable.state_list_rounded_rectangle_solid_yellow, onOk), btnParams);
		layout.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 白色圆角背景
	 */
	protected static Drawable createRoundedBackground() {
		float radius = 10;
		// RoundRectShape takes an x and a y radius for each of the four corners, hence eight
		// values, all 10 px.
		float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		bg.getPaint().setColor(Color.WHITE);
		return bg;
	}

	/**
	 * 进入动画，子类覆盖；返回null时没有动画
	 */
	protected Animation getDefaultInAnimation() {
		return null;
	}

	/**
	 * 退出动画，子类覆盖；返回null时立即关闭
	 */
	protected Animation getDefaultOutAnimation() {
		return null;
	}

	@Override
	public void show() {
		// Activity已经结束时不能再显示窗口
		if (activity.isFinishing()) {
			return;
		}
		// Cleared so that a later dismiss is not ignored as if an exit were still running.
		dismissing = false;
		super.show();
		Animation inAnimation = getDefaultInAnimation();
		if (contentView != null && inAnimation != null) {
			contentView.startAnimation(inAnimation);
		}
	}

	/**
	 * 按位置显示
	 * 
	 * @param gravity
	 *            窗口的Gravity
	 * @param x
	 *            x偏移
	 * @param y
	 *            y偏移
	 */
	public void show(int gravity, int x, int y) {
		// x and y are offsets from the given gravity and are stored in the window attributes
		// before showing.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.gravity = gravity;
		attributes.x = x;
		attributes.y = y;
		getWindow().setAttributes(attributes);
		show();
	}

	/**
	 * 按位置延迟显示
	 * 
	 * @param delay
	 *            延迟的毫秒数，0为立即显示
	 */
	public void show(final int gravity, final int x, final int y, long delay) {
		// Zero or a negative value shows at once; a positive delay posts to handler, so a dismiss
		// before it fires cancels the show.
		if (delay <= 0) {
			show(gravity, x, y);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					show(gravity, x, y);
				}
			}, delay);
		}
	}

	/**
	 * 播放退出动画后关闭
	 */
	@Override
	public void dismiss() {
		dismiss(true);
	}

	/**
	 * 关闭
	 * 
	 * @param animate
	 *            是否播放退出动画
	 */
	public void dismiss(boolean animate) {
		// 正在播放退出动画时已在关闭中，不能取消等待中的关闭
		if (dismissing) {
			return;
		}
		// Clearing every callback cancels a pending delayed show, even while the dialog is not yet
		// showing.
		handler.removeCallbacksAndMessages(null);
		if (!isShowing()) {
			return;
		}
		Animation outAnimation = animate ? getDefaultOutAnimation() : null;
		// With no recorded content view or no out animation there is nothing to wait for, so the
		// window closes at once.
		if (contentView == null || outAnimation == null) {
			dismissNow();
			return;
		}
		dismissing = true;
		contentView.startAnimation(outAnimation);
		// Closes after the animation's duration rather than at its end event, so a 300 ms
		// animation closes the window 300 ms later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissNow();
			}
		}, outAnimation.getDuration());
	}

	private void dismissNow() {
		// Reset before closing so the dialog can be shown and dismissed again.
		dismissing = false;
		try {
			super.dismiss();
		} catch (Exception e) {
			// 窗口所属的Activity已经销毁
			DebugLog.e(TAG, "dismiss()", e);
		}
	}
}
