/*
 * Keeps its own copy of the texts and one selected index, and every change calls
 * notifyDataSetChanged so the list redraws. getView colours each row from the selected index. The
 * panels change both the selection and the texts from their click handlers.
 */
package com.calnovan.xinleju.common.widget.expandtabview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnovan.xinleju.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of plain texts for the drop-down panels; the selected row is highlighted.
 */
class TextAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Filled by copying, so the adapter never holds the caller's list.
	 */
	private final List<String> texts = new ArrayList<String>();
	/**
	 * -1 means no row is highlighted; an index past the end also highlights nothing.
	 */
	private int selected = -1;

	TextAdapter(Context context, List<String> texts) {
		this.context = context;
		setTexts(texts);
	}

	void setTexts(List<String> texts) {
		this.texts.clear();
		this.texts.addAll(texts);
		notifyDataSetChanged();
	}

	void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return texts.size();
	}

	@Override
	public String getItem(int position) {
		return texts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; a new one gets its padding, text size and full-width
		// layout params only once.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The text and both colours are set on every call, because a recycled row may still carry
		// another row's highlight.
		tv.setText(texts.get(position));
		tv.setTextColor(context.getResources().getColor(
				position == selected ? R.color.ui2_sheet_cancel : R.color.ui2_sheet_text));
		tv.setBackgroundColor(context.getResources().getColor(
				position == selected ? R.color.ui2_selected_bg : R.color.ui2_sheet_bg));
		return tv;
	}
}
