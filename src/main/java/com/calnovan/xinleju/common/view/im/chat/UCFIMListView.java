/*
 * Watches raw touches. A gesture that starts at or reaches the top and ends more than 60dp lower
 * calls the refresh listener once, and no further refresh starts until onRefreshComplete clears
 * the refreshing flag.
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 聊天记录列表：在顶部往下拉时加载更早的消息。
 * 开始加载时记下当时第一条可见消息的id，加载完后聊天界面据此回到原来的位置。
 */
public class UCFIMListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private ChatActivity activity;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private float downY = -1;
	private String firstVisibleMsgId;
	private final int pullDistance;

	public UCFIMListView(Context context) {
		this(context, null);
	}

	public UCFIMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp converted to pixels, truncated.
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setActivity(ChatActivity activity) {
		this.activity = activity;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	public String getFirstVisibleMsgId() {
		return firstVisibleMsgId;
	}

	public void clearFirstVisibleMsgID() {
		firstVisibleMsgId = null;
	}

	private boolean isAtTop() {
		// An empty list also counts as being at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that begins mid-list starts counting from the point where the list reaches
			// the top.
			if (downY < 0 && isAtTop()) {
				downY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > pullDistance && isAtTop() && !refreshing
					&& refreshListener != null) {
				refreshing = true;
				if (activity != null && activity.adapter != null && activity.adapter.getCount() > 0) {
					// Read before onRefresh can change the adapter. Since the list is at the top,
					// this is the first message loaded.
					firstVisibleMsgId = activity.adapter.getItem(getFirstVisiblePosition()).getMessageID();
				}
				refreshListener.onRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		// The event always reaches the ListView too, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}
}
