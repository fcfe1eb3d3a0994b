/*
 * Feeds a list with a fixed seven comment rows. Each row is inflated once and then reused through
 * the ViewHolder stored in its tag. Each row shows the layout as inflated.
 */
package com.calnovan.xinleju.business.shop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.UserPhoto;

public class O2oProductCommentAdapter extends BaseAdapter {
	/**
	 * getCount reports this value whatever else happens; setData only asks the list to redraw
	 * those rows.
	 */
	int counts = 7;
	Context context;
	LayoutInflater inflater;

	public O2oProductCommentAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData() {
		notifyDataSetChanged();
	}

	public void addItem(UserPhoto photo) {

	}

	@Override
	public int getCount() {
		return counts;
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed position itself, for example 3 for the fourth row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null parent, the item layout's own root layout attributes are not applied.
			convertView = inflater.inflate(R.layout.o2o_product_comment_item,
					null);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		return convertView;

	}

	public void addPic() {

	}

	public void setHeadImg(int position) {

	}

	public void showBigPhoto(int position) {

	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_comment;
	}
}
