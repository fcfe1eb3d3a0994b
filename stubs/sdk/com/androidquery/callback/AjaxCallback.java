/*
 * Stand-in for the app's copy of Android Query's AjaxCallback. The served android-query 0.25.9 is used as it is;
 * its AjaxCallback is an empty subclass of AbstractAjaxCallback, and this class takes its place to add the one
 * member the app's code calls that 0.25.9 lacks: getAbort(), whether abort() was called on this callback.
 */
package com.androidquery.callback;

import java.lang.reflect.Field;

public class AjaxCallback<T> extends AbstractAjaxCallback<T, AjaxCallback<T>> {

	public boolean getAbort() {
		try {
			Field abort = AbstractAjaxCallback.class.getDeclaredField("abort");
			abort.setAccessible(true);
			return abort.getBoolean(this);
		} catch (Exception e) {
			return false;
		}
	}
}
