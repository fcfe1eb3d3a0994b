/*
 * Binds UserManager records to user_manager_list_item rows, showing the region, the viewer's and
 * recommender's names and phone numbers, the expected viewing time and a status badge. getView
 * recycles the shared AQuery onto each row before looking up views. The badge text and colour come
 * from the status passed to the constructor, not from the record, so every row in one adapter
 * shows the same status.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.UserManager;
import com.calnovan.xinleju.common.utils.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 
 * 我的->房源列表适配器
 * 
 */

public class UserManagerListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private AQuery aq;
	private List<UserManager> list;
	private String type;
	/**
	 * A single status for the whole list: "0" 待确认, "1" 已预约, "2" 已看房, and anything else 已成交.
	 */
	private String status; // 状态
	public UserManagerListAdapter(Context context, List<UserManager> list,String type,String status) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.aq = new AQuery(context);
		this.list = list;
		this.type = type;
		this.status = status;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = aq.inflate(convertView, R.layout.user_manager_list_item, null);
		aq.recycle(view);
		UserManager userManager = list.get(position);
		aq.id(R.id.user_manager_item_title).text(userManager.regionName);
		// Name and phone are joined with two spaces. A null field is concatenated as the text
		// "null".
		aq.id(R.id.user_manager_item_lookhouse_person).text("看房人:" + userManager.reserveName + "  " + userManager.reserveTel);
		aq.id(R.id.user_manager_item_recommend_person).text("推荐人:" + userManager.recommendName + "  " + userManager.recommendTel);
		String visitTime = userManager.visitTime; // 预期的看房时间
		if (!TextUtils.isEmpty(visitTime)) {
			// visitTime is read as epoch milliseconds. A non-numeric value throws
			// NumberFormatException, and an empty one clears the time field.
			aq.id(R.id.user_manager_item_lookhouse_time).text("期待看房时间:" + DateUtil.dateToStr(new Date(Long.parseLong(visitTime))));
		} else {
			aq.id(R.id.user_manager_item_lookhouse_time).text("");
		}
		TextView statusTextView = aq.id(R.id.user_manager_item_status).getTextView();
		// The else branch catches every value besides "0", "1" and "2", including null, and shows
		// 已成交 in black.
		if ("0".equals(status)) {
			statusTextView.setText("待确认");
			statusTextView.setTextColor(Color.parseColor("#EC4343"));
		} else if("1".equals(status)){
			statusTextView.setText("已预约");
			statusTextView.setTextColor(Color.parseColor("#41C168"));
		} else if("2".equals(status)){
			statusTextView.setText("已看房");
			statusTextView.setTextColor(Color.parseColor("#898989"));
		} else {
			statusTextView.setText("已成交");
			statusTextView.setTextColor(Color.parseColor("#000000"));
		}
		return view;
	}

}
