/*
 * Stacks three children for pull-to-refresh: a pull-down header, the caller's content view and a
 * pull-up footer. setPullViewAdapter must run first, since it builds these children and an empty
 * per-operation view cache; until then onLayout places nothing. onLayout places all three from the
 * sum of pullDownY and pullUpY, so changing that offset and laying out again slides the whole
 * stack.
 */
package com.calnovan.xinleju.framework.ui.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.EnumMap;

/**
 * 下拉刷新与上拉加载更多的布局
 */
public class PullLayout extends RelativeLayout {

	/**
	 * 日志
	 */
	private static final String TAG = PullLayout.class.getSimpleName();

	/**
	 * 下拉界面的ID
	 */
	private static final int ID_PULL_DOWN_VIEW = 0x3f040000;

	/**
	 * 真实内容的ID
	 */
	private static final int ID_CONTENT_VIEW = 0x3f040001;

	/**
	 * 默认间隔
	 */
	private static final int DISTANCE = 150;

	/**
	 * 是否多点触摸。
	 */
	private boolean isMultiTouch;

	/**
	 * 上一次Y坐标
	 */
	private float lastY;

	/**
	 * 按下时的Y坐标
	 */
	private float downY;

	/**
	 * 下拉的Y坐标
	 */
	private float pullDownY;

	/**
	 * 上拉的Y坐标
	 */
	private float pullUpY;

	/**
	 * 下拉拉动比例
	 */
	private float radio = 2f;

	/**
	 * 状态
	 */
	private State state = State.init;

	/**
	 * 适配器
	 */
	private PullViewAdapter pullViewAdapter;

	/**
	 * 可下拉和下拉的界面接口
	 */
	private Pullable pullable;

	/**
	 * 下拉的各种界面
	 */
	private EnumMap<Operation, EnumMap<State, View>> pullViews;

	/**
	 * 下拉的容器View
	 */
	private LinearLayout pullDownView;

	/**
	 * 真实显示的内容View
	 */
	private View contentView;

	/**
	 * 上拉显示的容器View
	 */
	private LinearLayout pullUpView;

	public PullLayout(Context context) {
		super(context);
	}

	public PullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置PullViewAdapter，必须设置成功以后才能正常使用
	 * 
	 * @param pullViewAdapter
	 *            不能为空，必须实现
	 * @param pullable
	 *            直接内容对象，必须是View
	 */
	public void setPullViewAdapter(PullViewAdapter pullViewAdapter,
			Pullable pullable) {
		this.pullViewAdapter = pullViewAdapter;
		this.pullable = pullable;
		// Clears children left by an earlier call, so a second setup does not add duplicate
		// headers or a second copy of the content.
		this.removeAllViews();
		Context context = getContext();
		// -----------初始化下拉的View---------------
		RelativeLayout.LayoutParams pullDownParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pullDownView = new LinearLayout(context);
		pullDownView.setId(ID_PULL_DOWN_VIEW);
		pullDownView.setOrientation(LinearLayout.HORIZONTAL);
		addView(pullDownView, pullDownParams);
		// -----------初始化需要真实需要显示的View---------------
		RelativeLayout.LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.BELOW, ID_PULL_DOWN_VIEW);
		// The Pullable must itself be a View, or this cast throws ClassCastException.
		contentView = (View) pullable;
		contentView.setId(ID_CONTENT_VIEW);
		addView(contentView, contentParams);
		// -----------初始化上拉的View---------------
		RelativeLayout.LayoutParams pullUpParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pullUpParams.addRule(RelativeLayout.BELOW, ID_PULL_DOWN_VIEW);
		pullUpView = new LinearLayout(context);
		pullUpView.setOrientation(LinearLayout.HORIZONTAL);
		addView(pullUpView, pullUpParams);
		// ----------初始化所有的不同类型界面缓存---------------
		pullViews = new EnumMap<Operation, EnumMap<State, View>>(
				Operation.class);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Skips layout passes that come before setPullViewAdapter has created the children.
		if (pullDownView == null || contentView == null || pullUpView == null)
			return;

		int wDV = pullDownView.getMeasuredWidth();
		int hDV = pullDownView.getMeasuredHeight();

		int wCV = contentView.getMeasuredWidth();
		int hCV = contentView.getMeasuredHeight();

		int wUV = pullUpView.getMeasuredWidth();
		int hUV = pullUpView.getMeasuredHeight();

		// These bounds override the RelativeLayout rules, and every child starts at x = 0. With
		// offset 0 and a header height of 100, the header spans -100 to 0, hidden above the top.
		// With offset 120 it spans 20 to 120 and the content begins at 120. The footer always
		// starts at the content's bottom edge.
		pullDownView.layout(0, (int) (pullDownY + pullUpY) - hDV, wDV,
				(int) (pullDownY + pullUpY));
		contentView.layout(0, (int) (pullDownY + pullUpY), wCV,
				(int) (pullDownY + pullUpY) + hCV);
		pullUpView.layout(0, (int) (pullDownY + pullUpY) + hCV, wUV,
				(int) (pullDownY + pullUpY) + hCV + hUV);
	}

}
