package com.calnovan.xinleju.business.index;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovan.xinleju.testsupport.ServicesUi;

/** Finds what a user sees and taps: a shown view by its text, in a screen or a dialog. */
public final class Views {

	private Views() {
	}

	/** The shown TextView (or Button) whose text is {@code text}; fails when there is none. */
	public static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	public static TextView text(View root, String text) {
		TextView found = ServicesUi.find(root, text);
		if (found == null) {
			throw new AssertionError("no view shows \"" + text + "\"");
		}
		return found;
	}

	/** Taps the shown view with that text, or the nearest clickable view around it. */
	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	public static void tap(View root, String text) {
		View v = text(root, text);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The first view of that class in the tree under {@code v}, or null. */
	public static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = first(g.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The user's drag up across {@code v}, from low on it, let go at the top: a pull-up at a list's end. */
	public static void dragUp(View v) {
		int[] ys = {400, 380, 300, 200, 100};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, ys[i], 0));
		}
	}
}
