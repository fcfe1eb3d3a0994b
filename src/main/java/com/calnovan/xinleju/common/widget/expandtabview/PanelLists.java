/*
 * Each addList call appends a ListView that takes an equal share of the width, so ViewMiddle gets
 * one full-width list and ViewLeft two halves. The fixed height comes from the layout params set
 * here, for example 900 px at density 3.
 */
package com.calnovan.xinleju.common.widget.expandtabview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calnovan.xinleju.R;

/**
 * Base of the drop-down panels: one or two side-by-side lists, 300dp high.
 */
class PanelLists extends LinearLayout {

	PanelLists(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(context.getResources().getColor(R.color.ui2_sheet_bg));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (300 * context.getResources().getDisplayMetrics().density)));
	}

	ListView addList(TextAdapter adapter) {
		ListView list = new ListView(getContext());
		list.setAdapter(adapter);
		addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		// Returned so the subclass can attach its own item-click listener.
		return list;
	}
}
