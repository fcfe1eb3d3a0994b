package com.calnovan.xinleju.business.index;

import android.app.Activity;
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
}
