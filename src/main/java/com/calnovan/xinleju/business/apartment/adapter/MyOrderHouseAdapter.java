/*
 * Shows the user's viewing reservations, one row per record, with the community name, the visit
 * date and a status label. The extra describe line appears only for reservations still waiting for
 * confirmation.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.MyReserve;
import com.calnovan.xinleju.common.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class MyOrderHouseAdapter extends BaseAdapter {

	private Context context;
	private AQuery aq;
	private String type;
	private List<MyReserve.Reserve> list;
	
	public MyOrderHouseAdapter(Context context, String type, List<MyReserve.Reserve> list) {
		this.context = context;
		aq = new AQuery(context);
		this.type = type;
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
		view = aq.inflate(view, R.layout.my_order_look_house_adapter_item, parent);
		aq.recycle(view);
		MyReserve.Reserve reserve = list.get(position);
		
		aq.id(R.id.my_order_item_title_textview).text(reserve.regionName);
		// visitTime is parsed as epoch milliseconds for new Date(long), so a null or non-numeric
		// value throws NumberFormatException while binding.
		aq.id(R.id.my_order_item_date_textview).text("看房日期 " + DateUtil.dateToStr(new Date(Long.parseLong(reserve.visitTime))));
		TextView textView = (TextView) aq.id(R.id.my_order_item_desc_textview).getView();
		// Hidden on every bind and shown again only for status "0", so a recycled row does not
		// keep it visible.
		aq.id(R.id.my_order_item_describe_textview).visibility(View.GONE);
		
		// 0 :待确认 1：已预约  2:已看房 3;已成交
		String status = reserve.status;
		// Status "0" shows 待确认 together with the describe line; "1" to "3" only change the label.
		if("0".equals(status)) {
			textView.setText("待确认");
			aq.id(R.id.my_order_item_describe_textview).visibility(View.VISIBLE);
		} else if("1".equals(status)) {
			textView.setText("已预约");
		} else if("2".equals(status)) {
			textView.setText("已看房");
		} else if("3".equals(status)) {
			textView.setText("已成交");
		}
		
		return view;
	}

}
