/*
 * A ListView that answers the Pullable checks from the positions of its first and last laid-out
 * children; an empty list allows pulling down but never up.
 */
package com.calnovan.xinleju.framework.ui.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可以下拉刷新、上拉加载更多的ListView
 */
public final class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 没有数据或者已经滑到顶部时可以下拉
	 */
	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// True only when adapter item 0 is shown and its top is not above the top padding; with no
		// laid-out child, first is null and the result is false.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
	}

	/**
	 * 有数据并且已经滑到底部时可以上拉
	 */
	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return false;
		}
		View last = getChildAt(getChildCount() - 1);
		// Same test at the bottom. With no laid-out children, getChildAt(-1) yields null, so the
		// result is false.
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}
}
