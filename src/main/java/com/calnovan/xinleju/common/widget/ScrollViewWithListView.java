package com.calnovan.xinleju.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.calnovan.xinleju.common.view.o2o.NoScrollListView;

/**
 * The full-height list of the delivery timeline; the same view as NoScrollListView under the name
 * the staff screens use.
 */
public class ScrollViewWithListView extends NoScrollListView {

	public ScrollViewWithListView(Context context) {
		super(context);
	}

	public ScrollViewWithListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
