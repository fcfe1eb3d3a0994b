/*
 * Rebuilds its children from the adapter in showCards whenever the adapter, its data or the
 * current index changes. It measures and lays the cards out by their depth below the top card. The
 * touch methods decide whether a gesture is a tap for the top card or a horizontal swipe handled
 * here.
 */
package com.calnovan.xinleju.common.view.im.chat.neighbor;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 叠在一起的卡片：最多显示3张，下面的每张往下错开itemSpace并两边各缩进itemSpace。
 * 左右滑走最上面一张就露出下一张（位置加1），点击最上面一张回调OnCardClickListener。
 * 每张卡片画好后回调OnCardChangeClickListener，调用方可以再改它的样子。
 */
public class CardView extends ViewGroup {

	public interface OnCardClickListener {
		void onCardClick(View view, int position);
	}

	public interface OnCardChangeClickListener {
		void onCardChangeClick(View view, int position);
	}

	private static final int MAX_VISIBLE = 3;

	private CardAdapter<?> adapter;
	/**
	 * Any data change rebuilds from the same current index; only setAdapter resets it to 0.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showCards();
		}

		@Override
		public void onInvalidated() {
			showCards();
		}
	};
	private int itemSpace;
	private int current;
	private OnCardClickListener cardClickListener;
	private OnCardChangeClickListener cardChangeListener;

	private final int touchSlop;
	private float downX;
	private boolean dragging;

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setItemSpace(int itemSpace) {
		this.itemSpace = itemSpace;
		requestLayout();
	}

	public void setOnCardClickListener(OnCardClickListener listener) {
		this.cardClickListener = listener;
	}

	public void setOnCardViewChangeListener(OnCardChangeClickListener listener) {
		this.cardChangeListener = listener;
	}

	public void setAdapter(CardAdapter<?> adapter) {
		// Unregisters from the old adapter so its changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		current = 0;
		showCards();
	}

	/** 重新放上从current起的几张卡片，最上面一张最后加入 */
	private void showCards() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		// With 5 items and current 3 this is 2, adding positions 4 and then 3. Once current
		// reaches the end it is 0 or less and no cards are added.
		int count = Math.min(MAX_VISIBLE, adapter.getCount() - current);
		for (int i = count - 1; i >= 0; i--) {
			final int position = current + i;
			// No view is recycled; each rebuild asks the adapter for new views.
			View card = adapter.getView(position, null, this);
			// Added deepest first, so the top card is the last child, drawn over the rest and
			// found by getTopCard.
			addView(card);
			if (i == 0) {
				card.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cardClickListener != null) {
							cardClickListener.onCardClick(v, position);
						}
					}
				});
			}
			if (cardChangeListener != null) {
				cardChangeListener.onCardChangeClick(card, position);
			}
		}
	}

	private View getTopCard() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			int depth = n - 1 - i;
			// Each level below the top is narrower by itemSpace on both sides: a width of 600 with
			// itemSpace 20 gives 600, 560 and 520.
			int w = Math.max(0, width - getPaddingLeft() - getPaddingRight() - 2 * depth * itemSpace);
			// Every card gets the same height, leaving room for two offsets whatever the card
			// count.
			int h = Math.max(0, height - getPaddingTop() - getPaddingBottom() - (MAX_VISIBLE - 1) * itemSpace);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			int depth = n - 1 - i;
			View child = getChildAt(i);
			// Deeper cards shift right and down by itemSpace per level. A 520-wide card at depth 2
			// runs from 40 to 560, centred under the 600-wide top card, and shows 40px below it.
			int left = getPaddingLeft() + depth * itemSpace;
			int top = getPaddingTop() + depth * itemSpace;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a horizontal move past the touch slop is taken from the children, so taps stay
			// with the top card's click listener.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent without its DOWN, so the downX
		// set here is still used there.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View top = getTopCard();
		if (top == null) {
			// No cards means no adapter or nothing left to show, so adapter is non-null whenever
			// the code below runs.
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			// Reached when no card took the DOWN, such as a touch outside the cards.
			return true;
		case MotionEvent.ACTION_MOVE:
			top.setTranslationX(ev.getX() - downX);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A swipe counts once it passes a quarter of the width (over 150px at width 600), and
			// only if a next item exists, so the last card always springs back.
			if (Math.abs(ev.getX() - downX) > getWidth() / 4 && current + 1 < adapter.getCount()) {
				current++;
				// The rebuild makes fresh views, so the new top card starts with no translation.
				showCards();
			} else {
				top.setTranslationX(0);
			}
			return true;
		}
		return false;
	}
}
