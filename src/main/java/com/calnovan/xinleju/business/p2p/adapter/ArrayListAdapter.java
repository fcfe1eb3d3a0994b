/*
 * Base list adapter that keeps its rows in its own list and refreshes the view after each change,
 * leaving getView to subclasses.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只写 getView，行数据在 mList 中。setList 替换，addLists 追加，clear 清空；
 * 传入 null 当作空列表。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	/**
	 * Owned by the adapter: setList and addLists copy element references in, so later changes to a
	 * caller's list do not change the rows.
	 */
	protected List<T> mList = new ArrayList<T>();

	public ArrayListAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<T> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addLists(List<T> list) {
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when rows are inserted or removed
		// before it.
		return position;
	}
}
