/*
 * Shows pages in a ViewPager with a row of indicator dots under them, and can advance the pages on
 * a timer. A background thread sleeps for the interval and then sends message 10 to a handler made
 * with the view, which moves the pager on by one page. The page listener highlights the dot at the
 * page position modulo the item count. This ties any large adapter count back to the real items.
 * On detach, the handler, dots and pager are dropped.
 */
package com.calnovan.xinleju.framework.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnovan.xinleju.framework.ui.adapter.ItemPagerAdapter;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerView extends RelativeLayout {

	private static final String TAG = BannerView.class.getSimpleName();

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private List<ImageView> indicators;
	private int selectedResId;
	private int unSelectedResId;

	/**
	 * Stops a second timer thread from starting, so a new interval passed while it runs is
	 * ignored. pause() clears it, and the loop then ends after its current sleep.
	 */
	private AtomicBoolean isRunning = new AtomicBoolean(false);
	/**
	 * Each loop checks that it is still the current thread. If pause() and resume() come within
	 * one interval, the old thread wakes, sees a newer thread here and ends without sending.
	 */
	private volatile Thread circleThread;
	private long intervalTime = 3000;

	// Message 10 advances the banner by one page
	private volatile Handler circleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				if (viewPager != null) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public BannerView(Context context) {
		super(context);
		initView(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(ALIGN_PARENT_BOTTOM);
		lp1.addRule(CENTER_HORIZONTAL);
		lp1.bottomMargin = UIUtil.dip2px(context, 5);
		indicatorLayout = new LinearLayout(context);
		addView(indicatorLayout, lp1);

		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	public void setAutoRun() {
		setAutoRun(intervalTime);
	}

	public void setAutoRun(final long intervalTime) {
		if (!isRunning.get()) {
			isRunning.set(true);
			this.intervalTime = intervalTime;
			circleThread = new Thread("circleHandler") {
				@Override
				public void run() {
					while (isRunning.get() && circleThread == this) {
						try {
							Thread.sleep(intervalTime);
							// The handler is read into a local because onDetachedFromWindow may
							// set the field to null between the check and the send.
							Handler handler = circleHandler;
							if (handler != null && circleThread == this) {
								handler.sendEmptyMessage(10);
							}
						} catch (InterruptedException e) {
							// An interrupt is only logged. The loop goes on while the flag is set
							// and this is still the current thread.
							DebugLog.e(TAG, "setAutoRun()", e);
						}
					}
				}
			};
			circleThread.start();
		}
	}

	public boolean isRunning() {
		return isRunning.get();
	}

	/**
	 * Must be called before any page change, because onPageSelected reads the indicators list that
	 * this builds.
	 */
	public <T> void setData(ItemPagerAdapter<T> adapter, int selectedResId, int unSelectedResId) {
		viewPager.setAdapter(adapter);
		this.selectedResId = selectedResId;
		this.unSelectedResId = unSelectedResId;
		createIndicators(adapter.getItems());
	}

	public <T> void updateData(List<T> items) {
		if (viewPager != null) {
			((ItemPagerAdapter<T>) viewPager.getAdapter()).setItems(items);
			createIndicators(items);
		}
	}

	private <T> void createIndicators(List<T> items) {
		// A null list gives no dots and page 0. For example, an adapter count of 1000 with 3 items
		// starts at 1000/2/3*3 = 498. That is a multiple of 3, so 498 % 3 = 0 selects the first
		// dot.
		int size = items == null ? 0 : items.size();
		indicatorLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = UIUtil.dip2px(getContext(), 10);
		indicators = new ArrayList<ImageView>(size);
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(getContext());
			indicators.add(imageView);
			if (i == 0) {
				indicators.get(0).setBackgroundResource(selectedResId);
			} else {
				indicators.get(i).setBackgroundResource(unSelectedResId);
			}
			// Indicators are only shown when there is more than one page
			if (size > 1) {
				if (i == 0) {
					indicatorLayout.addView(imageView);
				} else {
					// Only dots after the first get the left margin, so spacing falls between dots
					// and not before the row.
					indicatorLayout.addView(imageView, lp);
				}
			}
		}
		// Shows the first item, as the first dot says, from the middle of the pages, so the
		// banner can also be swiped backwards.
		viewPager.setCurrentItem(size > 1 ? viewPager.getAdapter().getCount() / 2 / size * size : 0);
	}

	public void pause() {
		isRunning.set(false);
	}

	public void resume() {
		setAutoRun(intervalTime);
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			DebugLog.d(TAG, "onPageScrollStateChanged()");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			DebugLog.d(TAG, "onPageScrolled()");
		}

		@Override
		public void onPageSelected(int position) {
			DebugLog.d(TAG, "onPageSelected()");
			for (int i = 0; i < indicators.size(); i++) {
				// Maps a pager position onto an item, e.g. position 499 with 3 dots lights dot 1.
				// With no dots the loop does not run, so the modulo is never reached.
				if (i == position % indicators.size()) {
					indicators.get(i).setBackgroundResource(selectedResId);
				} else {
					indicators.get(i).setBackgroundResource(unSelectedResId);
				}
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		DebugLog.d(TAG, "onDetachedFromWindow()");
		super.onDetachedFromWindow();
		this.removeAllViews();
		if (circleHandler != null) {
			circleHandler.removeCallbacksAndMessages(null);
			// With the field null, a timer thread that wakes later sends nothing.
			circleHandler = null;
		}
		if (indicators != null) {
			for (ImageView view : indicators) {
				view.setBackgroundDrawable(null);
			}
			indicators.clear();
			indicators = null;
		}
		isRunning.set(false);
		viewPager = null;
	}
}
