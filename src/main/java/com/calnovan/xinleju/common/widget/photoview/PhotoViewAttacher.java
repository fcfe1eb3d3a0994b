/*
 * Draws the picture with the product of two matrices: baseMatrix fits the drawable into the padded
 * view, and suppMatrix adds the user's zoom and pan. Every gesture changes suppMatrix and then
 * calls apply, which clamps the result to the view and passes the product to the ImageView. update
 * resets both matrices and runs again on each size change reported to onLayoutChange. onTouch
 * feeds both gesture detectors and decides whether the parent may intercept the touch.
 */
package com.calnovan.xinleju.common.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Gives an ImageView picture-viewer gestures: the picture starts fitted and centred; a pinch
 * zooms between 1x and 3x, a double tap toggles 1x and 2x at the tapped point, a drag pans a
 * zoomed picture within its edges, and a single tap goes to the OnViewTapListener. At 1x the
 * parent (e.g. a ViewPager) keeps its own swipes.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnViewTapListener {
		/**
		 * x and y are in the view's coordinates.
		 */
		void onViewTap(View view, float x, float y);
	}

	/**
	 * The limits apply to suppMatrix, so 3 means three times the fitted size, not three times the
	 * drawable's own pixels.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix values, reused on every call.
	 */
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the factor so the new total stays within 1..3: at scale 2.5 a factor of
				// 1.5 becomes 3 / 2.5 = 1.2, and at scale 1.2 a factor of 0.5 becomes 1 / 1.2 ≈
				// 0.83.
				factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
				// Scaling about the pinch focus keeps the point under the fingers in place.
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is skipped during a pinch, so two fingers don't both scale and drag the
				// picture.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// distanceX and distanceY are the last position minus the new one, so negating
				// them moves the picture with the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only confirmed single taps get here, so a double tap does not also fire the
				// listener.
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1x, with 0.01 of slack for rounding, goes back to 1x, and otherwise goes
				// to 2x: at scale 1.5 the factor is 1 / 1.5, and at scale 1 it is 2 / 1.
				float factor = (getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE) / getScale();
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				apply();
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/**
	 * Fits the current drawable anew and drops any zoom. PhotoView calls it whenever its picture
	 * changes.
	 */
	public void update() {
		// Both matrices are reset, so a new drawable or a new size always starts fitted with no
		// zoom.
		suppMatrix.reset();
		baseMatrix.reset();
		Drawable d = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		// With no drawable, a drawable without a size, or a view not yet laid out, baseMatrix
		// stays the identity; onLayoutChange calls update again once the view has a size.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			// CENTER keeps the aspect ratio: a 2000×1000 picture in a 1000×1500 view scales by 0.5
			// to 1000×500 and is placed 500 px down.
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change of size refits the picture; a move at the same size keeps the zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When the picture is zoomed, or more than one finger is down, the parent may not
		// intercept, so pans and pinches stay here; at 1x a one-finger swipe can go to the parent.
		boolean zoomed = getScale() > 1.01f || event.getPointerCount() > 1;
		ViewParent parent = v.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(zoomed);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the event so that both detectors see the whole gesture.
		return true;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Only suppMatrix's x scale is read; nothing in this code rotates it, so this value is the
		// zoom relative to the fitted size.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Keeps the picture on screen (centred where it is smaller than the view) and shows it.
	 */
	private void apply() {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			// The bounds are taken through the combined matrix, so the correction is measured in
			// view coordinates.
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			// The correction goes into suppMatrix, so the next gesture starts from the clamped
			// position.
			suppMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
					correction(rect.top, rect.bottom, viewHeight));
		}
		// Rebuilt after the correction, so the matrix that is drawn includes it.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Returns the shift for one axis. A span 100..700 in a 1000 px view gives (1000 − 600) / 2 −
	 * 100 = 100, which centres it at 200..800. A longer span 50..1550 gives −50, and −800..700
	 * gives 300, closing the gap at the edge.
	 */
	private static float correction(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
