package com.calnovan.xinleju.business.delivery.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnovan.xinleju.R;

import java.util.ArrayList;

/**
 * 快递物品的时间记录列表，每行一条，如"物业录入 03-05 14:30"
 */
public class DeliveryTimeListAdapter extends BaseAdapter {

	private final Activity activity;

	private ArrayList<String> data = new ArrayList<String>();

	public DeliveryTimeListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.o2o_delivery_time_list_item, parent, false);
		}
		TextView timeTv = (TextView) convertView.findViewById(R.id.o2o_delivery_time_list_item_tv);
		timeTv.setText(getItem(position));
		return convertView;
	}
}
