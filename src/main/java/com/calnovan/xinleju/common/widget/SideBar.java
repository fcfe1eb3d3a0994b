/*
 * Draws the letters in equal bands and maps a touch's y position to a band to pick a letter. The
 * field choose holds the picked band and is shared by drawing, where it sets the highlight, and by
 * touch handling, where it detects a change. dispatchTouchEvent handles and consumes every event
 * itself, and both the listener and the preview text view are optional.
 */
package com.calnovan.xinleju.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：A–Z 和 #，自上而下平分高度。
 * Touching or dragging over a letter reports it once per change and shows it in the text view
 * given to setTextView; lifting the finger hides that view again.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Protected, so a subclass can swap the alphabet; the band count, drawing and touch mapping
	 * all follow this array's length.
	 */
	protected String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * Index of the highlighted letter, or -1 when no finger is down; it is compared with the
	 * touched band so the listener fires only when the band changes.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a 550 px bar with 27 letters gives 20 px bands, and the 10 px left
		// over stays empty at the bottom.
		int singleHeight = height / letters.length;
		paint.setAntiAlias(true);
		// Text is 70% of a band, capped at 12dp; a 20 px band gives 14 px, which the cap lowers to
		// 12 × density where that is smaller.
		paint.setTextSize(Math.min(singleHeight * 0.7f, 12 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FF3A8EE6") : Color.parseColor("#FF666666"));
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of band i, so each glyph draws inside its own band.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y over the full height: y = 100 on a 540 px bar gives 100 / 540 × 27 = 5, which is
		// "F". A touch above or below the view can give a value outside 0..26, and the range check
		// below ignores it.
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending the gesture clears the shaded background, the highlight and the preview.
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Fires only on entering a new band inside the letter range; moving within one band,
			// or outside the view, changes only the background.
			if (index != choose && index >= 0 && index < letters.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index]);
				}
				if (textDialog != null) {
					textDialog.setText(letters[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				choose = index;
				invalidate();
			}
			break;
		}
		// Always true, so the bar keeps getting the whole gesture, including the moves and the
		// final up.
		return true;
	}
}
