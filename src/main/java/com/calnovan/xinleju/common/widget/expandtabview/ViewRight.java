package com.calnovan.xinleju.common.widget.expandtabview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.List;

/**
 * “更多”面板：左列为户型、面积、排序三组，右列为所选组的选项。
 * Child 0 of each group means no limit; in 户型 child n is n rooms, in 面积 child n is the n-th
 * area bucket (ApartmentArgumentUtils.meterSquare), in 排序 child 1 is price high to low and 2 low
 * to high. Tapping a child reports group, child and the child's text.
 */
public class ViewRight extends PanelLists {

	public interface OnSelectListener {
		void getValue(int parentPosition, int childPosition, String showText);
	}

	private static final List<String> GROUPS = Arrays.asList("户型", "面积", "排序");
	private static final String[][] CHILDREN = {
			{ "不限", "一室", "二室", "三室", "四室", "五室" },
			{ "不限", "50平米以下", "50-70平米", "70-90平米", "90-110平米", "110-130平米", "130-200平米", "200-300平米" },
			{ "默认排序", "价格从高到低", "价格从低到高" } };

	private OnSelectListener mOnSelectListener;
	private int parentPosition = 0;

	public ViewRight(Context context) {
		super(context);
		final TextAdapter groupAdapter = new TextAdapter(context, GROUPS);
		final TextAdapter childAdapter = new TextAdapter(context, Arrays.asList(CHILDREN[0]));
		groupAdapter.setSelected(0);
		addList(groupAdapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				parentPosition = position;
				groupAdapter.setSelected(position);
				childAdapter.setSelected(-1);
				childAdapter.setTexts(Arrays.asList(CHILDREN[position]));
			}
		});
		addList(childAdapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				childAdapter.setSelected(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(parentPosition, position, CHILDREN[parentPosition][position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
