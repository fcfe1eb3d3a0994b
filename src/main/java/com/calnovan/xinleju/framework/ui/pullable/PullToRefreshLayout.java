/*
 * A ViewGroup that stacks a header tip, its first inflated child and a footer tip vertically, and
 * shifts all three by the pull offset. dispatchTouchEvent feeds finger deltas to onMove, which
 * grows pullDownY or pullUpY at half the finger speed and updates the tip text. On up or cancel,
 * onRelease either starts a refresh or load, which fires the listener and holds the offset at the
 * tip height, or springs back. refreshFinish/loadmoreFinish show the result and reset everything
 * after FINISH_DELAY. Each offset change calls requestLayout, and onLayout positions children from
 * pullDownY + pullUpY.
 */
package com.calnovan.xinleju.framework.ui.pullable;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovan.xinleju.framework.util.UIUtil;

/**
 * 下拉刷新、上拉加载更多的布局<br>
 * 布局里的唯一子View必须实现Pullable；下拉超过提示栏高度松手后刷新，上拉超过提示栏高度松手后加载更多，
 * 完成后调用refreshFinish/loadmoreFinish(0成功，1失败)
 */
public class PullToRefreshLayout extends ViewGroup {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * Pull cycle: INIT while idle, RELEASE_TO_REFRESH/RELEASE_TO_LOAD while dragged past the tip
	 * height, REFRESHING/LOADING after release, DONE while the result text shows, then back to
	 * INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/**
	 * 手指移动距离与布局移动距离之比
	 */
	private static final float RADIO = 2f;

	/**
	 * 完成提示显示的毫秒数
	 */
	private static final long FINISH_DELAY = 1000;

	private int state = INIT;

	private OnRefreshListener onRefreshListener;

	private View pullableView;

	private TextView headView;

	private TextView footView;

	/**
	 * Height in px of both tips, the pull distance past which a release starts a refresh or load,
	 * and the offset held while REFRESHING or LOADING.
	 */
	private int tipHeight;

	private int touchSlop;

	/**
	 * Y of ACTION_DOWN, used only to test whether total travel exceeds touchSlop.
	 */
	private float downY;

	/**
	 * Y of the previous event, so each move yields only its own delta.
	 */
	private float lastY;

	/**
	 * 多点触摸时忽略移动
	 */
	private boolean multiTouch;

	/**
	 * Set once onMove has shifted the layout in this gesture; from then on moves reach the child
	 * as cancels, and only a pulling gesture lets onRelease act.
	 */
	private boolean pulling;

	/**
	 * Downward offset, never negative; onMove only starts a pull in one direction while the other
	 * offset is zero.
	 */
	private float pullDownY;

	/**
	 * 上拉距离，为负数
	 */
	private float pullUpY;

	/**
	 * Bound to the main looper, so the delayed reset in finish runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		tipHeight = UIUtil.dip2px(context, 50);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headView = createTipView(context);
		footView = createTipView(context);
	}

	private static TextView createTipView(Context context) {
		TextView tipView = new TextView(context);
		tipView.setGravity(Gravity.CENTER);
		tipView.setTextSize(14);
		tipView.setTextColor(Color.parseColor("#888888"));
		tipView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		return tipView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after inflation so child 0 is the XML content; the tips are appended after it.
		pullableView = getChildAt(0);
		addView(headView);
		addView(footView);
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 刷新结束
	 * 
	 * @param refreshResult
	 *            0成功，1失败
	 * @param text
	 *            提示文字，为空时显示默认提示
	 */
	public void refreshFinish(int refreshResult, String text) {
		// Ignored unless refreshing, so a repeated or late call, including one during DONE, does
		// nothing.
		if (state != REFRESHING) {
			return;
		}
		if (TextUtils.isEmpty(text)) {
			// Any result other than 0 counts as failure.
			text = refreshResult == 0 ? "刷新成功" : "刷新失败";
		}
		headView.setText(text);
		finish();
	}

	/**
	 * 加载更多结束
	 * 
	 * @param refreshResult
	 *            0成功，1失败
	 * @param text
	 *            提示文字，为空时显示默认提示
	 */
	public void loadmoreFinish(int refreshResult, String text) {
		if (state != LOADING) {
			return;
		}
		if (TextUtils.isEmpty(text)) {
			text = refreshResult == 0 ? "加载成功" : "加载失败";
		}
		footView.setText(text);
		finish();
	}

	/**
	 * 显示完成提示一会儿后收起
	 */
	private void finish() {
		// DONE blocks onMove and makes onRelease keep the current offset, so the result tip stays
		// in view until the delayed reset.
		state = DONE;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clears both offsets and restores the default texts; requestLayout then moves the
				// content back to offset 0.
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, FINISH_DELAY);
	}

	private void changeState(int newState) {
		// Only tip texts change here; offsets and layout are left to the caller. DONE hits the
		// default case and keeps the result text.
		state = newState;
		switch (state) {
		case INIT:
			headView.setText("下拉刷新");
			footView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			footView.setText("释放立即加载");
			break;
		case LOADING:
			footView.setText("正在加载...");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Resets the per-gesture flags; once a second pointer goes down or up, moves are
			// ignored until the next ACTION_DOWN.
			downY = ev.getY();
			lastY = downY;
			multiTouch = false;
			pulling = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			multiTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!multiTouch && pullableView instanceof Pullable) {
				// dy is measured from the last event, so offsets build up step by step; overSlop
				// compares total travel from the down point, so no pull starts until the finger
				// has passed touchSlop.
				onMove(ev.getY() - lastY, Math.abs(ev.getY() - downY) > touchSlop);
			}
			// Updated even when the move was ignored, so a later delta does not include the
			// skipped distance.
			lastY = ev.getY();
			if (pulling) {
				// 拉动时取消子View的按下状态和点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The event still goes on to the child after onRelease.
			onRelease();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onMove(float dy, boolean overSlop) {
		if (state == DONE) {
			return;
		}
		Pullable pullable = (Pullable) pullableView;
		// Either continues a pull already under way, or starts a downward one past the slop, with
		// no upward offset, while not loading and with the child at its top. While REFRESHING,
		// dragging adjusts the header but keeps its text.
		if (pullDownY > 0 || (overSlop && dy > 0 && pullUpY == 0 && state != LOADING && pullable.canPullDown())) {
			// The finger delta is halved (RADIO 2), so dragging 100px moves the layout 50px; the
			// clamp at 0 ends the pull instead of turning the offset negative.
			pullDownY = Math.max(0, pullDownY + dy / RADIO);
			pulling = true;
			if (state != REFRESHING) {
				// With a tipHeight of 150px, pullDownY 149 keeps the INIT text and 150 switches to
				// RELEASE_TO_REFRESH.
				changeState(pullDownY >= tipHeight ? RELEASE_TO_REFRESH : INIT);
			}
		} else if (pullUpY < 0 || (overSlop && dy < 0 && pullDownY == 0 && state != REFRESHING && pullable.canPullUp())) {
			// Mirror of the downward case; pullUpY is clamped at 0 from below and compared by its
			// magnitude.
			pullUpY = Math.min(0, pullUpY + dy / RADIO);
			pulling = true;
			if (state != LOADING) {
				changeState(-pullUpY >= tipHeight ? RELEASE_TO_LOAD : INIT);
			}
		} else {
			// Neither direction applies: no layout change, and the move reaches the child
			// normally.
			return;
		}
		requestLayout();
	}

	private void onRelease() {
		// A tap or child scroll that never shifted the layout leaves the state and offsets alone.
		if (!pulling) {
			return;
		}
		if (state == RELEASE_TO_REFRESH) {
			changeState(REFRESHING);
			// Holds the header fully open; the state is set before the listener runs, so the
			// listener may call refreshFinish at once.
			pullDownY = tipHeight;
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			changeState(LOADING);
			pullUpY = -tipHeight;
			if (onRefreshListener != null) {
				onRefreshListener.onLoadMore(this);
			}
		} else if (state == REFRESHING) {
			// Releasing during a refresh snaps the header back to exactly tipHeight, whatever the
			// drag left.
			pullDownY = tipHeight;
		} else if (state == LOADING) {
			pullUpY = -tipHeight;
		} else if (state != DONE) {
			pullDownY = 0;
			pullUpY = 0;
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the specs' sizes whatever their mode; the content gets exactly this size and each
		// tip exactly tipHeight.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int tipHeightSpec = MeasureSpec.makeMeasureSpec(tipHeight, MeasureSpec.EXACTLY);
		if (pullableView != null) {
			pullableView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		headView.measure(childWidthSpec, tipHeightSpec);
		footView.measure(childWidthSpec, tipHeightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// E.g. pullDownY 80.6 gives offset 80: the header spans 80-tipHeight to 80, and the
		// content and footer move down 80. A negative pullUpY moves all three up, bringing the
		// footer in from below.
		int offset = (int) (pullDownY + pullUpY);
		headView.layout(0, offset - tipHeight, width, offset);
		if (pullableView != null) {
			pullableView.layout(0, offset, width, offset + height);
		}
		footView.layout(0, offset + height, width, offset + height + tipHeight);
	}
}
