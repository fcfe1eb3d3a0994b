/*
 * Shows each string as one TextView row. A tap on a row passes that row's text to resultBack,
 * which does nothing here. To receive the choice, callers subclass the adapter and override
 * resultBack. setData replaces the items through ItemAdapter.setItems.
 */
package com.calnovan.xinleju.business.shop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;

import java.util.ArrayList;

/**
 * 送货上门日期/时间段选择列表。点击一行时把该行文字交给 resultBack，由调用者覆盖 resultBack 取值。
 */
public class ShopDuringAdapter extends ItemAdapter<String> {
	LayoutInflater inflater;

	public ShopDuringAdapter(Context context) {
		super(null);
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<String> data) {
		setItems(data);
	}

	/**
	 * 选中一行后回调，result 为该行文字
	 */
	public void resultBack(String result) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.o2o_shopping_time_during_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.o2o_shopping_time_during_item_tv);
		tv.setText(getItem(position));
		// A new listener is set on every bind and captures this call's position. A recycled row
		// therefore reports its current item, not the item it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultBack(getItem(position));
			}
		});
		return convertView;
	}
}
