/*
 * Fills the rows of a user's own property list, where tag "1" means sale and "2" means rental.
 * Each getView binds the record at its position into a recycled row: header image or default
 * drawable, entrust marker, layout and area text, and a price formatted by tag. It also sets a
 * status label from auditStatus and status, and the refusal reason when one exists. The adapter
 * keeps no per-row state and makes no requests.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.MyProperties;
import com.calnovan.xinleju.common.protocol.XyreResApi;

import java.util.List;

public class MyHouseSourceAdapter extends BaseAdapter {

	/**
	 * Shared by all rows; recycle(view) in getView retargets it at the row being bound.
	 */
	private AQuery aq;
	private Context context;
	private List<MyProperties.Properties> list;
	
	private String tag;
	private ImageOptions iconOptions;
	
	public MyHouseSourceAdapter(Context context, List<MyProperties.Properties> list, String tag) {
		aq = new AQuery(context);
		this.context = context;
		this.list = list;
		this.tag = tag;
		// 载入图片设置
		iconOptions = BitmapUtil.getLoadImageOptionsEx(R.drawable.photo_normal);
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
		view = aq.inflate(view, R.layout.my_housesource_item, parent);
		aq.recycle(view);
		
		MyProperties.Properties p = list.get(position);
		// 标题图片
		String headImg = p.headId;
		String imgUrl = XyreResApi.getImageUrl(10, false, headImg);
		// A null headId skips image loading and shows the default image instead.
		if(headImg != null) {
			// This load uses these per-row options with the home drawable, not the iconOptions
			// field.
			ImageOptions iconOptions = BitmapUtil.getLoadImageOptions(R.drawable.home, true);
			BitmapUtil.loadImage(aq.id(R.id.imageview), imgUrl, iconOptions);
		} else {
			aq.id(R.id.imageview).image(R.drawable.home);
		}
		
		// The entrust marker is updated only for the rental tag; for other tags it keeps whatever
		// visibility the layout or a recycled row gave it.
		if("2".equals(tag)) {
			View entrust = aq.id(R.id.entrust).getView();
			String sourceType = p.sourceType;
			
			// 房源属性为2（委托）时显示委托标记
			if("2".equals(sourceType)) {
				entrust.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
				// shift.
				entrust.setVisibility(View.INVISIBLE);
			}
		}
		
		// 小区名称
		aq.id(R.id.title_textview).text(p.regionName);
		
		// 户型
		aq.id(R.id.housetype_textview).text(p.apartmentOne + "室" 
				+ p.apartmentTwo + "厅"+ p.apartmentThree + "卫");
		
		// 面积
		aq.id(R.id.area_textview).text(p.meterSquare + "平米");
		
		// 出租方式
		aq.id(R.id.renttype_textview).text(p.leaseTypeName);
		
		String price = p.price;
		
		// Sale prices are truncated to whole 万, e.g. "1259999.5" gives "125万". An empty sale price
		// clears the price text, and any tag other than "1" or "2" leaves it as it is.
		if("1".equals(tag)) { // 出售
			if(!TextUtils.isEmpty(price)) {
				// Parsed as a double so decimal strings are accepted; the int cast truncates
				// toward zero rather than rounding.
				double dPrice = Double.parseDouble(price);
				int num = (int) (dPrice / 10000);
				aq.id(R.id.price_textview).text(num + "万");
			} else {
				aq.id(R.id.price_textview).text("");
			}
		} else if ("2".equals(tag)) {
			// Rental prices are shown per month, so "2500" becomes "2500元/月".
			aq.id(R.id.price_textview).text(price + "元/月");
		}
		
		// 审核或委托状态 
		final TextView statusTextview = (TextView) aq.id(R.id.status_textview).getView();
		// Cleared first because a recycled row may carry an old label and unmatched codes set
		// none; the colour is kept.
		statusTextview.setText(""); 
		String status = p.status;
		String auditStatus = p.auditStatus;
		
		// 审核状态
		if("0".equals(auditStatus)) { // 待审核
			statusTextview.setText("待受理"); // 0:待审核
			statusTextview.setTextColor(Color.parseColor("#F65F1E"));
		} else if("1".equals(auditStatus)) { // 已受理	
			if("1".equals(tag)) { // 卖房
				if("0".equals(status)) { // 未上架
					// An accepted but unlisted record reads 已受理 in grey here, in both sale and
					// rental branches.
					statusTextview.setText("已受理");
					statusTextview.setTextColor(Color.parseColor("#9c9c9c"));
				} else if("1".equals(status)) { // 出售中
					statusTextview.setText("出售中");
					statusTextview.setTextColor(Color.parseColor("#2CBB58"));
				} else if("2".equals(status)) { // 已售
					statusTextview.setText("已出售");
					statusTextview.setTextColor(Color.parseColor("#888888"));
				} else if("3".equals(status)) {  // 暂停
					statusTextview.setText("已暂停");
					statusTextview.setTextColor(Color.parseColor("#888888"));
				}
			} else {
				if("0".equals(status)) { // 未上架
					statusTextview.setText("已受理");
					statusTextview.setTextColor(Color.parseColor("#9c9c9c"));
				} else if("1".equals(status)) { // 出租中
					statusTextview.setText("出租中");
					statusTextview.setTextColor(Color.parseColor("#2CBB58"));
				} else if("2".equals(status)) { // 已出租
					statusTextview.setText("已出租");
					statusTextview.setTextColor(Color.parseColor("#888888"));
				} else if("3".equals(status)) {  // 暂停
					statusTextview.setText("已暂停");
					statusTextview.setTextColor(Color.parseColor("#888888"));
				}
			}
			
		} else if("2".equals(auditStatus)) { // 审核未通过
			statusTextview.setText("审核未通过");
			statusTextview.setTextColor(Color.parseColor("#FF0000"));
		} else if("5".equals(auditStatus)) {  // 已删除
			statusTextview.setText("已删除");
			statusTextview.setTextColor(Color.parseColor("#000000"));
		}
		
		TextView refresh_textview = (TextView) aq.id(R.id.refresh_textview).getView();
		String refuseReason = p.refuseReason;
		
		// 如果有拒绝理由，则显示拒绝理由
		if(TextUtils.isEmpty(refuseReason)) {
			// Hidden when empty so a recycled row does not show another record's reason.
			refresh_textview.setVisibility(View.GONE);
		} else {
			refresh_textview.setVisibility(View.VISIBLE);
			refresh_textview.setText(refuseReason);
		}
		 
		return view;
	}

}
