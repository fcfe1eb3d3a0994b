/*
 * Swaps the library's inner ListView for SwipeListView and wraps every adapter passed to
 * setAdapter in MenuAdapter, so each row is a SwipeRow that holds the caller's view and a menu
 * built from mMenuItems at that position. SwipeListView watches the raw touches, takes over a
 * mostly horizontal drag past the touch slop, scrolls the touched row and, on release, snaps it
 * open or shut and remembers the open row. The pull modes come from two flags combined in
 * updateMode, and both stop methods end the library's refresh state in the same way.
 */
package com.calnovan.xinleju.common.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可下拉刷新、上拉加载、左滑出菜单的列表。
 * Built on PullToRefreshListView: item click positions count its header row, as there. Swiping a
 * row to the left opens the menu that setMenuItemControlBean gives for that row (see
 * MenuItemControlBean); a tap on a menu item closes the menu and reports the row's position in
 * the adapter's data, the menu and the item's index. Opening or touching another row closes an
 * open menu.
 */
public class PullToRefreshSwipeMenuListView extends PullToRefreshListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Indexed by data position; rows past its end, or every row when it is null, get new
	 * SwipeMenu(null).
	 */
	private List<MenuItemControlBean> mMenuItems = new ArrayList<MenuItemControlBean>();
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * Refresh starts on and load-more off, but the mode is only set when one of the setters calls
	 * updateMode; until then the view keeps the library's own mode.
	 */
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable;

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		updateMode();
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		updateMode();
	}

	private void updateMode() {
		// Maps the flags to a library mode: both on gives BOTH, refresh only gives
		// PULL_FROM_START, load only gives PULL_FROM_END, and neither gives DISABLED.
		if (mPullRefreshEnable && mPullLoadEnable) {
			setMode(Mode.BOTH);
		} else if (mPullRefreshEnable) {
			setMode(Mode.PULL_FROM_START);
		} else if (mPullLoadEnable) {
			setMode(Mode.PULL_FROM_END);
		} else {
			setMode(Mode.DISABLED);
		}
	}

	/**
	 * Pulling down calls onRefresh, pulling up onLoadMore.
	 */
	public void setXListViewListener(final IXListViewListener listener) {
		// Replaces any refresh listener set before; listener must not be null, because it is
		// called without a check.
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				listener.onLoadMore();
			}
		});
	}

	public void stopRefresh() {
		// Both stop methods end the same refresh state, so either one finishes a refresh or a
		// load.
		onRefreshComplete();
	}

	public void stopLoadMore() {
		onRefreshComplete();
	}

	/**
	 * The menus by data position; rows take them when they are next drawn.
	 */
	public void setMenuItemControlBean(List<MenuItemControlBean> menuItems) {
		// The list is held as passed; rows already drawn keep their old menus until the list binds
		// them again, for example after notifyDataSetChanged.
		mMenuItems = menuItems;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is wrapped, so the rows its data produces are SwipeRows that the touch
		// code can find.
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		// The library calls this when it builds its list, so the swipe handling runs inside the
		// refreshable view.
		return new SwipeListView(context, attrs);
	}

	private SwipeMenu menuAt(int position) {
		// position is the data position that MenuAdapter received.
		return new SwipeMenu(mMenuItems != null && position < mMenuItems.size() ? mMenuItems.get(position) : null);
	}

	/**
	 * The list: turns a horizontal drag over a row into that row's swipe.
	 */
	private class SwipeListView extends InternalListView {

		private final int touchSlop;
		private float downX;
		private float downY;
		/**
		 * The row's scroll at touch-down, so a drag on an open row starts from the open offset.
		 */
		private int startScroll;
		private SwipeRow touchRow;
		/**
		 * The row left open; it is closed when a touch lands on any other row.
		 */
		private SwipeRow openRow;
		private boolean swiping;

		SwipeListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// The down of every gesture is recorded here, even when a child view will handle the
			// touch, so the swipe check has its start point.
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				onDown(ev);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
				return true;
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// Runs once per gesture, on the first move that turns into a swipe.
				if (!swiping && startsSwipe(ev)) {
					// The list drops its own press and scroll for this gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// Moving the finger left raises the scroll: with a 320 px menu and the row
					// shut, a drag from x 500 to 380 gives 0 − (−120) = 120, which is kept within
					// 0..320.
					int scroll = (int) (startScroll - (ev.getX() - downX));
					touchRow.scrollTo(Math.max(0, Math.min(touchRow.getMenuWidth(), scroll)), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// More than half the menu width snaps the row open, otherwise shut: 161 of 320
					// opens, and 160 closes.
					if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
						touchRow.open();
						openRow = touchRow;
					} else {
						touchRow.close();
					}
					// Consumed, so the release does not also count as a click on the row.
					return true;
				}
				break;
			default:
				break;
			}
			return super.onTouchEvent(ev);
		}

		private void onDown(MotionEvent ev) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Maps the touch to a list position and then to a visible child; only MenuAdapter
			// makes SwipeRows, so header and footer rows give a null touchRow.
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
			// Touching the open row keeps it open so it can be dragged shut; a touch anywhere else
			// closes it at once.
			if (openRow != null && openRow != touchRow) {
				openRow.close();
				openRow = null;
			}
			startScroll = touchRow != null ? touchRow.getScrollX() : 0;
		}

		private boolean startsSwipe(MotionEvent ev) {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// A swipe needs a row with a menu and a horizontal move beyond the touch slop that is
			// larger than the vertical one; vertical drags stay list scrolls.
			if (touchRow != null && touchRow.getMenuWidth() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
			}
			// Once set, swiping stays true until the next down or the release.
			return swiping;
		}
	}

	/**
	 * Hands the rows of the caller's adapter out, each wrapped in a SwipeRow.
	 */
	private class MenuAdapter extends BaseAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			// View types are passed through, so a recycled SwipeRow holds a content view of the
			// right type for the caller's adapter.
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the caller's adapter, so its notifyDataSetChanged refreshes
			// this list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled as SwipeRows, and the caller's adapter gets the row's old content
			// view as its convertView.
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(parent.getContext());
			// The menu is built from mMenuItems on each bind, so a rebind picks up the latest
			// setMenuItemControlBean list.
			row.bind(position, adapter.getView(position, row.getContent(), parent), menuAt(position));
			return row;
		}
	}

	/**
	 * A row: the caller's view, with the menu buttons laid out to its right, shown by scrolling.
	 */
	private class SwipeRow extends ViewGroup {

		private final LinearLayout menuLayout;
		private View content;
		/**
		 * Data position of the bound item, read when a menu button is tapped.
		 */
		private int position;

		SwipeRow(Context context) {
			super(context);
			menuLayout = new LinearLayout(context);
			menuLayout.setOrientation(LinearLayout.HORIZONTAL);
			addView(menuLayout);
		}

		View getContent() {
			return content;
		}

		int getMenuWidth() {
			// The measured width, so it is 0 before the first measure and for an empty menu, and a
			// width of 0 blocks swiping.
			return menuLayout.getMeasuredWidth();
		}

		void bind(int position, View view, final SwipeMenu menu) {
			this.position = position;
			// Content is swapped only when the adapter returned a different view; the same view
			// stays in place.
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(content, 0);
			}
			menuLayout.removeAllViews();
			List<String> titles = menu.getTitles();
			// Each button is 80dp wide, so two buttons make a 160dp menu, which is 480 px at
			// density 3.
			int width = (int) (80 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < titles.size(); i++) {
				final int index = i;
				TextView item = new TextView(getContext());
				item.setText(titles.get(i));
				item.setGravity(Gravity.CENTER);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				item.setTextColor(0xFFFFFFFF);
				// The last button gets the delete colour and the others the action colour, so a
				// lone button always shows the delete colour.
				item.setBackgroundColor(getResources().getColor(
						i == titles.size() - 1 ? R.color.ui2_swipe_delete : R.color.ui2_swipe_action));
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row closes before the report, so the listener sees it shut.
						close();
						if (mOnMenuItemClickListener != null) {
							// Reads the field at click time, so the report carries the position
							// the row is bound to now.
							mOnMenuItemClickListener.onMenuItemClick(SwipeRow.this.position, menu, index);
						}
					}
				});
				menuLayout.addView(item, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// Every bind starts shut, so a recycled row never shows another row's open menu.
			close();
		}

		void open() {
			scrollTo(getMenuWidth(), 0);
		}

		void close() {
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (content != null) {
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				// A fixed content height is kept; otherwise the content takes its natural height,
				// and the row is as tall as the content.
				int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
				height = content.getMeasuredHeight();
			}
			// The menu takes the buttons' total width and exactly the row's height.
			menuLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			if (content != null) {
				content.layout(0, 0, width, height);
			}
			// The menu sits just past the right edge, and scrolling the row by the menu width
			// brings it into view.
			menuLayout.layout(width, 0, width + menuLayout.getMeasuredWidth(), height);
		}
	}
}
