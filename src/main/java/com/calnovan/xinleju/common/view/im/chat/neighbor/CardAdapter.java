/*
 * Holds the card items in one list that only grows, and routes getView to the subclass's
 * getCardView.
 */
package com.calnovan.xinleju.common.view.im.chat.neighbor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * CardView的数据：子类用getCardView画出第position张卡片
 */
public abstract class CardAdapter<T> extends BaseAdapter {

	private final List<T> mData = new ArrayList<T>();

	public CardAdapter(Context context) {
	}

	public void addAll(Collection<T> items) {
		// The change notice makes an attached CardView rebuild its visible cards.
		mData.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCardView(position, convertView, parent);
	}

	protected abstract View getCardView(int position, View convertView, ViewGroup parent);
}
