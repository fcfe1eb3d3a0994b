/*
 * Binds property records to the rows of a management list, where tag "1" selects sale wording and
 * pricing and any other tag selects rental wording. getView fills each recycled row from the
 * record at its position and derives a status label from auditStatus and status. It also wires
 * each row's actions: an expandable action area, publishing an unlisted property through
 * updateStatus, pushing a message through initData, and opening the matching edit screen. Expanded
 * state lives in expandedMap, keyed by position, and setMap must fill it before rows are drawn.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.RentEditHouseSourceActivity;
import com.calnovan.xinleju.business.apartment.SecondhandEditHouseSourceActivity;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.PropertyManage;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ToastUtil;

import java.util.List;

public class HOMAdapter extends BaseAdapter {

	/**
	 * One AQuery serves every row; recycle(view) in getView retargets it at the row being bound,
	 * so each later aq.id lookup searches only that row.
	 */
	private AQuery aq;
	private Context context;
	private List<PropertyManage.PropertyManageContent> list;

	private String tag;
	
	private ImageOptions iconOptions;
	
	public HOMAdapter(Context context, List<PropertyManage.PropertyManageContent> list, String tag) {
		aq = new AQuery(context);
		this.context = context;
		this.list = list;
		this.tag = tag;
		
		// 载入图片设置
		iconOptions = BitmapUtil.getLoadImageOptionsEx(R.drawable.photo_normal);
		
	}
	
	/**
	 * Expanded flags are keyed by row position rather than by record, so after a reorder the flags
	 * stay at the old positions until setMap resets them.
	 */
	private java.util.HashMap<Integer, Boolean> expandedMap = new java.util.HashMap<Integer, Boolean>();
	
	/**
	 * Sets every position from 0 to size-1 to collapsed. Size must reach getCount(), because
	 * getView unboxes the entry for its position and a missing key throws NullPointerException.
	 */
	public void setMap(int size) {
		expandedMap.clear();
		for(int i = 0; i < size; i++) {
			expandedMap.put(i, false);
		}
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
		view = aq.inflate(view, R.layout.examine_item, parent);
		aq.recycle(view);
	    
	    final PropertyManage.PropertyManageContent propertyManageContent = list.get(position);
	    final String propertyId = propertyManageContent.propertyId;
	    
	    final Boolean bl = expandedMap.get(position);
	    
	    final View expandLayout = aq.id(R.id.expand_relativelayout).getView();
	    // Visibility is set both ways on every bind because the row view may be recycled from
	    // another position.
	    if(bl) {
			expandLayout.setVisibility(View.VISIBLE);
		} else {
			expandLayout.setVisibility(View.GONE);
		}
	    
	    // 小区名称
	    String regionName = propertyManageContent.regionName;
	    aq.id(R.id.title_textview).text(regionName);
	    
	    // 户型
		String houseType = propertyManageContent.apartmentOne + "室" 
							  + propertyManageContent.apartmentTwo + "厅"
							  + propertyManageContent.apartmentThree + "卫";
		aq.id(R.id.housetype_textview).text(houseType);
		
		// 面积
		String meterSquare = propertyManageContent.meterSquare + "M²";
		aq.id(R.id.area_textview).text(meterSquare);
		
		// 出租方式
		if("1".equals(tag)) {
			// Only the sale tag hides this view; the other branch sets the text without changing
			// visibility.
			aq.id(R.id.renttype_textview).visibility(View.GONE);
		} else {
			aq.id(R.id.renttype_textview).text(propertyManageContent.leaseTypeName);
		}
		
		//价格
		final String price = getPrice(propertyManageContent);
		aq.id(R.id.price_textview).text(price);
		
		// 业主名称
		aq.id(R.id.name_textview).text("业主:" + propertyManageContent.ownerName);
		
		// 图片
		BitmapUtil.loadImage(aq.id(R.id.imageview), 
				XyreResApi.getImageUrl(8, false, propertyManageContent.headId),
				iconOptions);
		
		
		// Declared final so the publish callback can relabel this row once the server confirms.
		final TextView statusTextview = (TextView) aq.id(R.id.status_textview).getView();
		String status = propertyManageContent.status;
		String auditStatus = propertyManageContent.auditStatus;
		// Cleared first because a recycled row may carry an old label and an unmatched code
		// combination sets no text; the colour is not reset.
		statusTextview.setText("");
		// 审核状态 
		if("0".equals(auditStatus)) { // 待受理
			statusTextview.setText("待受理");  // 0:待审核
			statusTextview.setTextColor(Color.parseColor("#F65F1E"));
		} else if("1".equals(auditStatus)) { // 已受理	
			if("1".equals(tag)) { // 卖房
				if("0".equals(status)) { // 未上架
					statusTextview.setText("未上架");
					statusTextview.setTextColor(Color.parseColor("#979797"));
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
					statusTextview.setText("未上架");
					statusTextview.setTextColor(Color.parseColor("#979797"));
				} else if("1".equals(status)) { // 出租中
					statusTextview.setText("出租中");
					statusTextview.setTextColor(Color.parseColor("#2CBB58"));
				} else if("2".equals(status)) { // 已出租
					statusTextview.setText("已出租");
					statusTextview.setTextColor(Color.parseColor("#888888"));
				} else if("3".equals(status)) {  // 已暂停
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
		
		// 点击展开收缩
		View expandTextview = aq.id(R.id.expand_textview).getView();
		// Sold or rented records (audit 1, status 2) get no expand toggle; every other row can
		// open the action area.
		if("1".equals(auditStatus) && "2".equals(status)) {
			expandTextview.setVisibility(View.GONE);
		} else {
			expandTextview.setVisibility(View.VISIBLE);
			expandTextview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the flag at click time rather than the value captured at bind time, so
					// repeated clicks alternate. The layout is changed directly, without
					// notifyDataSetChanged.
					Boolean bl = expandedMap.get(position);
						
					if(bl) {
						expandLayout.setVisibility(View.GONE);
						expandedMap.put(position, false);
					} else {
						expandLayout.setVisibility(View.VISIBLE);
						expandedMap.put(position, true);
					}
						
				}
			});
		}
		 
		final TextView sendMessage = (TextView) aq.id(R.id.send_message).getView();
		// An accepted but unlisted record (audit 1, status 0) turns this button into a publish
		// button; all other rows keep the send-message action.
		if("1".equals(auditStatus) && "0".equals(status)) {
			// The layout's original label is saved in the view tag only once, before the first
			// relabel, so a recycled row can restore it in the else branch.
			if(sendMessage.getTag(R.id.send_message) == null) sendMessage.setTag(R.id.send_message, sendMessage.getText());
			sendMessage.setText("发布房源");
			sendMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests status "1" for this property; the record and the label change only
					// after the reply confirms.
					BaseProtocol<BaseResponse> pro = XyreApartmentApi.updateStatus(tag, propertyId, "1", null ,null);
					pro.callback(new AjaxCallback<BaseResponse>() {

						@Override
						public void callback(String url, BaseResponse result, AjaxStatus status) {
							if(this.getAbort()) return;
							// Requires HTTP 200 and a parsed body. A result code of "1" is
							// success, and any other code shows the server's message; transport
							// failures show nothing.
							if (result != null && status.getCode() == 200) {
								if("1".equals(result.code)) {
									ToastUtil.show(context, "发布成功");
									// Changes the shared record so that later rebinds of this
									// position show the listed state; notifyDataSetChanged then
									// redraws the rows.
									propertyManageContent.status = "1";
									list.set(position, propertyManageContent);
									notifyDataSetChanged();
									
									if("1".equals(tag)) {
										statusTextview.setText("出售中");
										statusTextview.setTextColor(Color.parseColor("#2CBB58"));
									} else {
										statusTextview.setText("出租中");
										statusTextview.setTextColor(Color.parseColor("#2CBB58"));
									}
									
								} else {
									ToastUtil.show(context, result.message);
								}
							}
						}
					});
					pro.execute(aq, -1);
				}
			});
		} else {
			// Puts back the label that the publish branch saved, in case this recycled row was
			// relabeled before.
			if(sendMessage.getTag(R.id.send_message) != null) sendMessage.setText((CharSequence) sendMessage.getTag(R.id.send_message));
			sendMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					LayoutInflater inflater = LayoutInflater.from(context);
					// The popup fills the screen with the record's pushContent. Close dismisses
					// it, and send calls initData and then dismisses without waiting for the
					// reply.
					View view = inflater.inflate(R.layout.house_manager_send_message, null);
					TextView content = (TextView) view.findViewById(R.id.content_textview);
					String pushContent = propertyManageContent.pushContent;
					content.setText(pushContent);
					final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					popupWindow.showAtLocation(sendMessage, Gravity.CENTER, 0, 0);
					
					//关闭
					view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
						
					// 发送
					view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initData(propertyManageContent.propertyId);
							popupWindow.dismiss();
						}
					});
						
				}
			});
		}
		
		
		// 编辑房源
		aq.id(R.id.edit_housesource).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// context must be an Activity, because the editor is started for a result with
				// request code 1 through a cast.
				Intent intent = new Intent();
				// Tag "1" opens the second-hand editor and any other tag the rental editor; both
				// receive the id, current status, audit status and flag "edit".
				if("1".equals(tag)) { // 二手房
					intent.setClass(context, SecondhandEditHouseSourceActivity.class);
				} else { // 出租
					intent.setClass(context, RentEditHouseSourceActivity.class);
				}
				intent.putExtra("propertyId", propertyManageContent.propertyId);
				intent.putExtra("status", propertyManageContent.status);
				intent.putExtra("auditStatus", propertyManageContent.auditStatus);
				intent.putExtra("flag", "edit");
				
				((Activity) context).startActivityForResult(intent, 1);
				
			}
		});
		
		return view;
	}
	
	/**
	 * For tag "1" the price is parsed as a whole number and integer-divided by 10000, so "1259999"
	 * becomes "125万元"; a decimal string throws NumberFormatException. Other tags only append 元.
	 */
	public String getPrice(PropertyManage.PropertyManageContent content) {
		String price = content.price;
		if("1".equals(tag)) {// 二手房，价格处理
			if(!TextUtils.isEmpty(price)) {
				long temp = Long.parseLong(price) / 10000;
				price = temp + "万";
			}
		} 
		price = price + "元";
		return price;
	}
	
	/**
	 * Appends 元 when commissionType is "1" and % when it is "2", so "3" with type "2" gives "3%".
	 * Any other type returns the commission unchanged.
	 */
	public String getCommission(PropertyManage.PropertyManageContent content) {
		
		String commissionType = content.commissionType;
		String commission = content.commission;
		if("1".equals(commissionType)) { // 金额 元
			commission = commission + "元";
		} else if("2".equals(commissionType)) { // 百分比
			commission = commission + "%";
		}
		
		return commission;
	}

	/**
	 * Pushes the message for propertyId under the current tag. The only feedback is a toast on
	 * HTTP 200 with code "1", and the row itself is not changed.
	 */
	public void initData(String propertyId) {
		BaseProtocol<BaseResponse> pro = XyreApartmentApi.pushProperty(tag, propertyId);
		
		AjaxCallback<BaseResponse> cb = new AjaxCallback<BaseResponse>() {

			@Override
			public void callback(String url, BaseResponse result, AjaxStatus status) {
				// Aborted requests return before any toast is shown.
				if(this.getAbort()) return;
				if (result != null && status.getCode() == 200) {
					if("1".equals(result.code)) {
						ToastUtil.show(context, "发送成功");
					}
				}
			}
		};
		pro.callback(cb);
		
		pro.execute(aq, -1);
	}
	
}
