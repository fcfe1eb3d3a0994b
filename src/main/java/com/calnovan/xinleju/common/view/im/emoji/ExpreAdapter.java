/*
 * Supplies a grid with one ImageView per Emojicon in the given list, in list order, each image
 * resolved through EmojiconHandler. Cells fill the column width and are 40dp tall.
 */
package com.calnovan.xinleju.common.view.im.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板一页的表格：每格一个表情图，最后一格是删除。page是页号，各页画法相同
 */
public class ExpreAdapter extends BaseAdapter {

	private final Context context;
	private final List<Emojicon> emojis;
	private final int cellSize;

	public ExpreAdapter(Context context, List<Emojicon> emojis, int page) {
		this.context = context;
		this.emojis = emojis;
		// 40dp in pixels; at density 2.0 this is 80px.
		cellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// One fifth of the cell on each side, e.g. 16px of 80, leaves 48px of height for the
			// image.
			int padding = cellSize / 5;
			view.setPadding(padding, padding, padding, padding);
		}
		// Set on every call, for new and reused cells alike, so a recycled cell shows this
		// position's emoji.
		view.setImageResource(EmojiconHandler.getEmojiResource(context, emojis.get(position).getEmoji()));
		return view;
	}
}
