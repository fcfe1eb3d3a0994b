/*
 * Base for ViewPager adapters. With two or more items, getCount reports Integer.MAX_VALUE and page
 * position shows item position % size, so with 3 items page 7 shows item 1; with zero or one item
 * the count is the real size. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
 * rebuilds every page.
 */
package com.calnovan.xinleju.framework.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager适配器基类<br>
 * 多于一页时页数无限(BannerView一直向后翻页)，第position页显示第position % size项
 * 
 * @param <T>
 *            数据项类型
 */
public abstract class ItemPagerAdapter<T> extends PagerAdapter {

	private List<T> items;

	/**
	 * @param items
	 *            数据，可以为null
	 */
	protected ItemPagerAdapter(List<T> items) {
		this.items = items != null ? items : new ArrayList<T>();
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items != null ? items : new ArrayList<T>();
		notifyDataSetChanged();
	}

	/**
	 * 创建第position项的View，返回null时该页为空
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int size = items.size();
		return size > 1 ? Integer.MAX_VALUE : size;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getCount is 0 for an empty list, so the pager does not call this then and the modulo
		// never divides by zero.
		View view = getView(position % items.size(), null, container);
		if (view == null) {
			// A placeholder key that isViewFromObject never matches leaves the page empty, and
			// destroyItem skips it because it is not a View.
			return Integer.valueOf(position);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View) {
			container.removeView((View) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 数据变化后所有页重新创建
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
