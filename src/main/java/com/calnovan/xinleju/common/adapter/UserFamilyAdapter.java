/*
 * Shows an array of strings as a list of single-text rows. The constructor copies the array into a
 * list, getItem returns the string at a position, and getView writes that string into the row's
 * text view.
 */
package com.calnovan.xinleju.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnovan.xinleju.R;

import java.util.ArrayList;

/*
 * 我的家情况列表
 */
public class UserFamilyAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<String> familyType;
	
	public UserFamilyAdapter(Context context, String[] attrs) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		familyType = new ArrayList<>();
		// Copies each element, so later changes to the caller's array do not reach the adapter.
		for (int i = 0; i < attrs.length; i++) {
			familyType.add(attrs[i]);
		}
	}
	
	@Override
	public int getCount() {
		return familyType.size();
	}

	@Override
	public Object getItem(int position) {
		return familyType.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.o2o_neighbors_coterie_yueactive_category_list_item, null);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The text view is looked up on every call, including for recycled rows; the holder only
		// carries it from this lookup to the setText below.
		viewHolder.age_tv = (TextView) convertView.findViewById(R.id.activeCategory_tv);
		viewHolder.age_tv.setText(getItem(position).toString());
		
		return convertView;
	}

	class ViewHolder {
		TextView age_tv;
	}
	
}
