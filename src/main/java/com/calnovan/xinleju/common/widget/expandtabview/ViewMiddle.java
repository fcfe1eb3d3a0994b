/*
 * Shows the given items in one list; a tap highlights the row and reports its position and the
 * matching string from items.
 */
package com.calnovan.xinleju.common.widget.expandtabview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * 单列选择面板（如价格区间）。A tap selects the row and reports its position and text.
 */
public class ViewMiddle extends PanelLists {

	public interface OnSelectListener {
		void getValue(int position, String showText);
	}

	/**
	 * Optional; taps without a listener still move the highlight.
	 */
	private OnSelectListener mOnSelectListener;

	public ViewMiddle(Context context, final String[] items) {
		super(context);
		final TextAdapter adapter = new TextAdapter(context, Arrays.asList(items));
		addList(adapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelected(position);
				if (mOnSelectListener != null) {
					// The text is taken from the items array, which matches the adapter's copy row
					// for row.
					mOnSelectListener.getValue(position, items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
