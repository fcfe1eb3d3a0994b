package com.calnovan.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向翻页的列表<br>
 * 每一项占满整个View，左右滑动翻页；滑动状态和位置通过OnScrollListener通知，
 * 页码显示在ImageIndicator上
 */
public class HorizonListView extends AdapterView<ListAdapter> {

	/**
	 * 滑动监听
	 */
	public interface OnScrollListener {

		/**
		 * 滑动状态
		 */
		enum ScrollState {
			/** 停止 */
			SCROLL_STATE_IDLE,
			/** 手指拖动 */
			SCROLL_STATE_TOUCH_SCROLL,
			/** 松手后滑向某一页 */
			SCROLL_STATE_FLING
		}

		void onScrollStateChanged(HorizonListView view, ScrollState scrollState);

		/**
		 * @param firstVisibleItem
		 *            左边第一个可见项
		 * @param visibleItemCount
		 *            可见项的个数
		 * @param totalItemCount
		 *            总项数
		 */
		void onScroll(HorizonListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private static final int SNAP_DURATION = 300;

	private static final long FRAME_DELAY = 16;

	private ListAdapter adapter;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	private ImageIndicator pageIndicator;

	private OnScrollListener onScrollListener;

	private OnScrollListener.ScrollState scrollState = OnScrollListener.ScrollState.SCROLL_STATE_IDLE;

	private final Scroller scroller;

	private VelocityTracker velocityTracker;

	private final int touchSlop;

	private final int minFlingVelocity;

	private float downX;

	private float downY;

	private float lastX;

	private boolean dragging;

	private int currentPage;

	public HorizonListView(Context context) {
		this(context, null);
	}

	public HorizonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		currentPage = 0;
		scrollTo(0, 0);
		resetViews();
	}

	/**
	 * 设置页码圆点
	 */
	public void setPageIndicator(ImageIndicator pageIndicator) {
		this.pageIndicator = pageIndicator;
		updateIndicator();
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public View getSelectedView() {
		return getChildAt(currentPage);
	}

	/**
	 * 直接翻到第position页
	 */
	@Override
	public void setSelection(int position) {
		if (getCount() == 0) {
			return;
		}
		scroller.forceFinished(true);
		currentPage = Math.max(0, Math.min(position, getCount() - 1));
		scrollTo(currentPage * getWidth(), 0);
		updateIndicator();
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * 数据变化后重新创建所有项
	 */
	private void resetViews() {
		removeAllViewsInLayout();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, i, params, true);
		}
		if (currentPage >= count) {
			currentPage = Math.max(0, count - 1);
		}
		updateIndicator();
		requestLayout();
		invalidate();
	}

	private void updateIndicator() {
		if (pageIndicator != null) {
			pageIndicator.setCount(getCount());
			pageIndicator.setCurrent(currentPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (!dragging && scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
		notifyScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastX = downX;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				startDrag();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastX = downX;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag();
			}
			if (dragging) {
				int maxScrollX = (getCount() - 1) * getWidth();
				int oldScrollX = getScrollX();
				int scrollX = (int) (oldScrollX + lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(scrollX, maxScrollX)), 0);
				// 在第一页或最后一页往外拖时位置不变，也通知一次
				if (getScrollX() == oldScrollX) {
					notifyScroll();
				}
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int page = Math.round((float) getScrollX() / getWidth());
				if (velocity > minFlingVelocity) {
					page = getScrollX() / getWidth();
				} else if (velocity < -minFlingVelocity) {
					page = getScrollX() / getWidth() + 1;
				}
				dragging = false;
				snapToPage(page);
			} else {
				int position = (int) ((getScrollX() + ev.getX()) / getWidth());
				View child = getChildAt(position);
				if (child != null) {
					playSoundEffect(android.view.SoundEffectConstants.CLICK);
					performItemClick(child, position, adapter.getItemId(position));
				}
			}
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				snapToPage(Math.round((float) getScrollX() / getWidth()));
			}
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag() {
		dragging = true;
		scroller.forceFinished(true);
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(OnScrollListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void snapToPage(int page) {
		currentPage = Math.max(0, Math.min(page, getCount() - 1));
		int dx = currentPage * getWidth() - getScrollX();
		if (dx == 0) {
			setScrollState(OnScrollListener.ScrollState.SCROLL_STATE_IDLE);
		} else {
			setScrollState(OnScrollListener.ScrollState.SCROLL_STATE_FLING);
			scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
			removeCallbacks(scrollStep);
			post(scrollStep);
		}
		updateIndicator();
	}

	/**
	 * 每一帧滑动一步，滑到目标页后停止
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			} else if (!dragging) {
				setScrollState(OnScrollListener.ScrollState.SCROLL_STATE_IDLE);
			}
		}
	};

	private void setScrollState(OnScrollListener.ScrollState state) {
		if (scrollState != state) {
			scrollState = state;
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyScroll();
	}

	private void notifyScroll() {
		int width = getWidth();
		if (onScrollListener == null || width == 0) {
			return;
		}
		int scrollX = getScrollX();
		onScrollListener.onScroll(this, scrollX / width, scrollX % width == 0 ? 1 : 2, getCount());
	}
}
