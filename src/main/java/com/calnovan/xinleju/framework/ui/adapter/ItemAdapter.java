/*
 * Base for list adapters over a List held by reference. Its own methods change that list and then
 * call notifyDataSetChanged. A null list from the constructor or setItems becomes a new empty
 * ArrayList, so items is never null. Subclasses supply getView.
 */
package com.calnovan.xinleju.framework.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类<br>
 * 直接持有传入的List，调用者修改这个List后调用notifyDataSetChanged即可刷新；
 * 通过本类的方法修改数据时会自动刷新
 * 
 * @param <T>
 *            数据项类型
 */
public abstract class ItemAdapter<T> extends BaseAdapter {

	private List<T> items;

	/**
	 * @param items
	 *            数据，可以为null
	 */
	public ItemAdapter(List<T> items) {
		this.items = items != null ? items : new ArrayList<T>();
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * 替换数据，null清空
	 */
	public void setItems(List<T> items) {
		this.items = items != null ? items : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public T get(int position) {
		return items.get(position);
	}

	public void set(int position, T item) {
		items.set(position, item);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public void addAll(List<T> list) {
		if (list != null) {
			items.addAll(list);
		}
		// Notifies even when list is null, which also refreshes after the caller has edited the
		// list directly.
		notifyDataSetChanged();
	}

	public boolean containsAll(Collection<T> collection) {
		return items.containsAll(collection);
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}
}
