/*
 * Shows a list of ready-made time-record strings, one text row per item; setData fills the list
 * and getView draws each row.
 */
package com.calnovan.xinleju.business.delivery.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;

import java.util.ArrayList;

/**
 * 快递物品的时间记录列表，每行一条，如"物业录入 03-05 14:30"
 */
public class DeliveryTimeListAdapter extends ItemAdapter<String> {

	private final Activity activity;

	public DeliveryTimeListAdapter(Activity activity) {
		// Starts with no items; rows appear only after setData hands a list to setItems.
		super(null);
		this.activity = activity;
	}

	public void setData(ArrayList<String> data) {
		setItems(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the parent's layout params
			// apply; recycled rows skip this step and only get new text.
			convertView = activity.getLayoutInflater().inflate(R.layout.o2o_delivery_time_list_item, parent, false);
		}
		TextView timeTv = (TextView) convertView.findViewById(R.id.o2o_delivery_time_list_item_tv);
		timeTv.setText(getItem(position));
		return convertView;
	}
}
