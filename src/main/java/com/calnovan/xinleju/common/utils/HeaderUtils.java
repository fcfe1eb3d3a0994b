/*
 * The constructors write the title at once, so the header views must already be reachable from aq
 * when one is called. A side setter replaces that side's content and click listener, so the last
 * call for a side wins.
 */
package com.calnovan.xinleju.common.utils;

import android.view.View;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;

/**
 * 标题栏：填写 layout/common_header 中的标题、左右按钮。
 * aq must have the header in its root. Each side shows either its image or its text: setting one
 * hides the other. The setters chain.
 */
public class HeaderUtils {

	/**
	 * Used by every setter to look up the header views, and never replaced after construction.
	 */
	private final AQuery aq;

	public HeaderUtils(AQuery aq, int titleRes) {
		this.aq = aq;
		aq.find(R.id.header_title).text(titleRes);
	}

	public HeaderUtils(AQuery aq, String title) {
		this.aq = aq;
		aq.find(R.id.header_title).text(title);
	}

	public HeaderUtils setLeftImage(int drawableRes, View.OnClickListener listener) {
		// Hiding the text first means only the image shows, even if setLeftText ran earlier.
		aq.find(R.id.header_left_text).gone();
		aq.find(R.id.header_left_button).image(drawableRes).visible().clicked(listener);
		return this;
	}

	public HeaderUtils setLeftText(int textRes, View.OnClickListener listener) {
		aq.find(R.id.header_left_button).gone();
		aq.find(R.id.header_left_text).text(textRes).visible().clicked(listener);
		return this;
	}

	public HeaderUtils setLeftText(String text, View.OnClickListener listener) {
		aq.find(R.id.header_left_button).gone();
		aq.find(R.id.header_left_text).text(text).visible().clicked(listener);
		return this;
	}

	/**
	 * The right side follows the same rule: the text view is hidden so that only the image shows.
	 */
	public HeaderUtils setRightImage(int drawableRes, View.OnClickListener listener) {
		aq.find(R.id.header_right_text).gone();
		aq.find(R.id.header_right_button).image(drawableRes).visible().clicked(listener);
		return this;
	}

	public HeaderUtils setRightText(int textRes, View.OnClickListener listener) {
		aq.find(R.id.header_right_button).gone();
		aq.find(R.id.header_right_text).text(textRes).visible().clicked(listener);
		return this;
	}

	public HeaderUtils setRightText(String text, View.OnClickListener listener) {
		aq.find(R.id.header_right_button).gone();
		aq.find(R.id.header_right_text).text(text).visible().clicked(listener);
		return this;
	}
}
