/*
 * Renders property audit records as list rows: a role label picked from recommendType, region and
 * recommender names, one line of layout and address, and an audit status label in its own color.
 * Codes are compared as strings with the literal first, so a null code matches no branch instead
 * of throwing.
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
import com.calnovan.xinleju.business.apartment.bean.PropertyAuditList;

import java.util.List;

public class HLFAdapter extends BaseAdapter {
	private Context context;
	private List<PropertyAuditList.PropertyAudit> list;
	private AQuery aq;
	private String status;
	private String type;

	public HLFAdapter(Context context, List<PropertyAuditList.PropertyAudit> list, String type, String status) {
		this.context = context;
		this.list = list;
		this.status = status;
		this.type = type;
		aq = new AQuery(context);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// AQuery reuses convertView when possible, otherwise inflates home_ofmy_item; recycle
		// points later lookups at this row.
		convertView = aq.inflate(convertView, R.layout.home_ofmy_item, parent);
		aq.recycle(convertView);

		final PropertyAuditList.PropertyAudit propertyAudit = list.get(position);
		// 来自哪里
		String recommendType = propertyAudit.recommendType;
		TextView recommendTypeNameTextview = (TextView) aq.id(R.id.recommend_type_name_textview).getView();
		// Codes 1, 2 and 3 map to recommender, entrusting party and owner labels; any other code
		// sets no text, so the view keeps what it already showed.
		if ("1".equals(recommendType)) {
			recommendTypeNameTextview.setText("推荐人");

		} else if ("2".equals(recommendType)) {
			recommendTypeNameTextview.setText("委托人");

		} else if ("3".equals(recommendType)) {
			recommendTypeNameTextview.setText("业主");

		}
		aq.id(R.id.title_textview).text(propertyAudit.regionName);
		aq.id(R.id.name_textview).text(propertyAudit.recommendName);
		// apartmentOne 3, apartmentTwo 2, apartmentThree 1, buildingNo 5, unitNo 2 and room 301
		// give "3室2厅1卫  5号楼  2单元  301室  " followed by sectionName; a null field appears as the
		// text null.
		String content = propertyAudit.apartmentOne + "室" + propertyAudit.apartmentTwo + "厅"
				+ propertyAudit.apartmentThree + "卫  " + propertyAudit.buildingNo + "号楼  " + propertyAudit.unitNo
				+ "单元  " + propertyAudit.room + "室  " + propertyAudit.sectionName;
		aq.id(R.id.content_textview).text(content);
		String auditStatus = propertyAudit.auditStatus;
		TextView statusTextview = (TextView) aq.id(R.id.status_textview).getView();
		// Codes 0, 1, 2 and 5 mean not reviewed, approved, rejected and deleted, each in its own
		// color; other codes leave text and color untouched.
		if ("0".equals(auditStatus)) {
			statusTextview.setText("未审核");
			statusTextview.setTextColor(Color.parseColor("#3583DF"));
		} else if ("1".equals(auditStatus)) {
			statusTextview.setText("审核通过");
			statusTextview.setTextColor(Color.parseColor("#F65F1E"));

		} else if ("2".equals(auditStatus)) {
			statusTextview.setText("审核未通过");
			statusTextview.setTextColor(Color.parseColor("#FF0000"));

		} else if ("5".equals(auditStatus)) {
			statusTextview.setText("已删除");
			statusTextview.setTextColor(Color.parseColor("#888888"));

		}
		return convertView;
	}

}
