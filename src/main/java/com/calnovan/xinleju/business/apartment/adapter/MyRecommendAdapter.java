/*
 * Lists properties the user has recommended, with the community name, layout and an audit-status
 * label in each row. The label text and colour come from auditStatus alone. type is read only
 * inside the approved case, where both branches set the same text and colour. Unknown audit codes
 * clear the label.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.MyRecommendProperties;

import java.util.List;

public class MyRecommendAdapter extends BaseAdapter {

	private Context context;
	private AQuery aq;
	private String type;
	private List<MyRecommendProperties.RecommendProperties> list;
 
	/**
	 * type is stored here but read only when the audit status is "1".
	 */
	public MyRecommendAdapter(Context context, String type, List<MyRecommendProperties.RecommendProperties> list) {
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
	public View getView(final int position, View view, ViewGroup parent) {
		view = aq.inflate(view, R.layout.my_recommend_item, parent);
		aq.recycle(view);
		MyRecommendProperties.RecommendProperties recommendProperties = list.get(position);
		// 小区名称
		aq.id(R.id.title_textview).text(recommendProperties.regionName);
		// 户型
		aq.id(R.id.housetype_textview).text(recommendProperties.apartmentOne + "室"
										+ recommendProperties.apartmentTwo + "厅"
										+ recommendProperties.apartmentThree + "卫");
		
		final TextView statusTextview = (TextView) aq.id(R.id.status_textview).getView();
		// Codes "0", "1", "2" and "5" map to unreviewed, approved, rejected and deleted; for
		// example, "2" shows 审核未通过 in red.
		String auditStatus = recommendProperties.auditStatus;
		
		// 审核状态 
		if("0".equals(auditStatus)) { // 未审核
			statusTextview.setText("未审核");
			statusTextview.setTextColor(Color.parseColor("#F65F1E"));
		} else if("1".equals(auditStatus)) { // 审核通过	
			if("1".equals(type)) { // 卖房
				statusTextview.setText("审核通过");
				statusTextview.setTextColor(Color.parseColor("#888888"));
			} else { // 出租
				statusTextview.setText("审核通过");
				statusTextview.setTextColor(Color.parseColor("#888888"));
			}
			
		} else if("2".equals(auditStatus)) { // 审核未通过
			statusTextview.setText("审核未通过");
			statusTextview.setTextColor(Color.parseColor("#FF0000"));
		} else if("5".equals(auditStatus)) {  // 已删除
			statusTextview.setText("已删除");
			statusTextview.setTextColor(Color.parseColor("#000000"));
		} else {
			// Clearing matters for recycled rows; the previous row's colour remains, but no text
			// is shown in it.
			statusTextview.setText("");
		}
		 
		return view;
	}

}
