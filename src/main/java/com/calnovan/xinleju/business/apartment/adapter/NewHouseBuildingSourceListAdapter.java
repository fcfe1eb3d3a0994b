/*
 * Adapter that shows each string of the given list as one row of the building-type options and
 * uses the list position as the item id.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;

import java.util.ArrayList;

/**
 * 新房列表“建筑类型”弹窗的选项，每行一个类型名称。
 */
public class NewHouseBuildingSourceListAdapter extends BaseAdapter {

	private AQuery aq;
	private ArrayList<String> list;

	public NewHouseBuildingSourceListAdapter(Context context, ArrayList<String> list) {
		aq = new AQuery(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// aq.inflate reuses the passed-in row when it can. aq.recycle then points the AQuery at
		// that row, so the following id() lookup finds the text view inside this row and not in
		// another one.
		view = aq.inflate(view, R.layout.new_house_buildingtype_item, parent);
		aq.recycle(view);
		aq.id(R.id.tv_building_type).text(list.get(position));
		return view;
	}

}
