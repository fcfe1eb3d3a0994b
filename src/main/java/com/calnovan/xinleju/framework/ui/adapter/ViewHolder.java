/*
 * Caches a list row's view and its children. getViewHolder reuses the holder in convertView's tag
 * when the layout id matches, or else inflates and tags a new row. getWidgetView looks each child
 * up once and keeps it by id.
 */
package com.calnovan.xinleju.framework.ui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项的View缓存<br>
 * 保存在convertView的Tag里，子View按id缓存
 */
public final class ViewHolder {

	private final View convertView;

	private final int layoutId;

	private final SparseArray<View> views = new SparseArray<View>();

	private ViewHolder(int layoutId, View convertView) {
		this.layoutId = layoutId;
		this.convertView = convertView;
		// Storing itself as the tag lets getViewHolder find this holder when the row is recycled.
		convertView.setTag(this);
	}

	/**
	 * 获取或创建ViewHolder
	 * 
	 * @param position
	 *            列表项的位置
	 * @param layoutId
	 *            列表项布局
	 * @param convertView
	 *            可以复用的View，可以为null
	 * @param parent
	 *            父View
	 */
	public static ViewHolder getViewHolder(int position, int layoutId, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
			// 布局不同(多种类型的列表项)时不能复用
			if (viewHolder.layoutId != layoutId) {
				viewHolder = null;
			}
		}
		if (viewHolder == null) {
			// attachToRoot false applies the parent's layout params without adding the row; the
			// list adds it itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			viewHolder = new ViewHolder(layoutId, view);
		}
		return viewHolder;
	}

	/**
	 * 按id获取子View
	 */
	public View getWidgetView(int id) {
		View view = views.get(id);
		// An id that is not found is stored as null and searched again on the next call.
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}

	public View getConvertView() {
		return convertView;
	}
}
