/*
 * An EditText subclass with no behaviour of its own; its three constructors only pass their
 * arguments on to EditText.
 */
package com.calnovan.xinleju.common.view.im.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 联系人搜索框：输入按名字或拼音过滤列表
 */
public class SearchView extends EditText {

	public SearchView(Context context) {
		super(context);
	}

	/**
	 * Inflation from an XML layout goes through this constructor.
	 */
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
