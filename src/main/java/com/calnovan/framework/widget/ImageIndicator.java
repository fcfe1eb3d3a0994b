package com.calnovan.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点，当前页的圆点高亮<br>
 * 由HorizonListView设置页数和当前页
 */
public class ImageIndicator extends View {

	private static final int COLOR_SELECTED = Color.parseColor("#ff8b02");

	private static final int COLOR_NORMAL = Color.parseColor("#cccccc");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float radius;

	private final float spacing;

	private int count;

	private int current;

	public ImageIndicator(Context context) {
		this(context, null);
	}

	public ImageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 8 * density;
	}

	/**
	 * 设置页数
	 */
	void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置当前页
	 */
	void setCurrent(int current) {
		if (this.current != current) {
			this.current = current;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing) + getPaddingLeft()
				+ getPaddingRight();
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float dotsWidth = count * radius * 2 + Math.max(0, count - 1) * spacing;
		float x = (getWidth() - dotsWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawCircle(x, y, radius, paint);
			x += radius * 2 + spacing;
		}
	}
}
