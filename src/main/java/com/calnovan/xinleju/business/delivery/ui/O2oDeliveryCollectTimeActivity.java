/*
 * Shows one delivery item with the current user's contact details and, depending on the "type"
 * extra, either lets the user choose a home-delivery time and submit it, or shows the already
 * scheduled time read-only. onCreate reads the extras, then initHeader and initDisplay build the
 * screen. In the editable mode, the time dialog stores its pick in chooseTime. sendHomeRequest
 * needs that value before it will send. A successful reply returns RESULT_OK to the launching
 * screen and closes this one.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.delivery.XyreDeliveryApi;
import com.calnovan.xinleju.business.delivery.entity.CollectionItem;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class O2oDeliveryCollectTimeActivity extends Activity {
	private AQuery aq;
	private String title;
	/**
	 * Mode switch: 1 is the editable home-delivery mode; any other value shows the scheduled time
	 * without a submit button.
	 */
	private int type;
	private CollectionItem itemInfo;
	/**
	 * Stays null until the time dialog's OK callback runs, and sendHomeRequest refuses to send
	 * while it is null.
	 */
	private Date chooseTime;

	SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_my_delivery_check_time_pop_lay);
		setTheme(android.R.style.Theme_Holo_Light);
		aq = new AQuery(this);
		Intent intent = getIntent();
		// A missing extra falls back to 1, the editable mode.
		type = intent.getIntExtra("type", 1);
		if (type == 1) {
			title = "送货上门";
		} else if (type == 2) {
			title = "查看预订";
		}
		// initDisplay reads this item's fields directly, so callers must always pass it.
		itemInfo = (CollectionItem) intent.getSerializableExtra("item");
		initHeader();
		initDisplay();
	}

	private void initHeader() {
		HeaderUtils header = new HeaderUtils(aq, title);
		header.setLeftImage(R.drawable.header_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initDisplay() {
		TextView name_tv = aq.id(R.id.o2o_contact_name).getTextView();
		TextView tel_tv = aq.id(R.id.o2o_contact_tel).getTextView();
		TextView address_tv = aq.id(R.id.o2o_contact_address).getTextView();
		UserInfo user = GlobalConstants.getUserInfo();
		// With no logged-in user, the three contact views keep whatever text the layout gives
		// them.
		if (user != null) {
			name_tv.setText(user.nickname);
			tel_tv.setText(user.phone_number);
			address_tv.setText(GlobalConstants.getDomainAddress());
		}

		ImageView icon = aq.id(R.id.o2o_my_delivery_item_icon).getImageView();
		// Items without an image get the bundled placeholder drawable instead of a network load.
		if (itemInfo.image != null) {
			String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_80, false, itemInfo.image);
			ImageLoader.getInstance().displayImage(img_url, icon);
		} else {
			icon.setImageResource(R.drawable.shopping_house);
		}
		// A missing origin or category is shown as empty text rather than failing.
		aq.id(R.id.o2o_my_delivery_item_name).text(itemInfo.item_origin == null ? "" : itemInfo.item_origin.name);
		aq.id(R.id.o2o_my_delivery_item_sn_tv).text(itemInfo.waybill_num);
		aq.id(R.id.o2o_my_delivery_item_type_tv).text(itemInfo.item_category == null ? "" : itemInfo.item_category.name);
		aq.id(R.id.o2o_my_delivery_confirm_replace_get_user_know_tv).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(O2oDeliveryCollectTimeActivity.this, O2oMyDeliveryConfirmUserKnowActivity.class);
				startActivity(intent);
			}
		});
		if (type == 1) {
			aq.id(R.id.o2o_delivery_time_show_lay).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DateTimeSelectDialog dialog = new DateTimeSelectDialog(O2oDeliveryCollectTimeActivity.this, "请选择上门时间", new DateTimeSelectDialog.Callback() {

								@Override
								public void onOK(long selectedDate, int selectedHour, String hourStr) {
									// Only the hour and minute are overwritten, so the day comes
									// from the dialog's value; picking hour 14 on a given day
									// yields that day at 14:00.
									Calendar cal = Calendar.getInstance(Locale.CHINESE);
									cal.setTime(new Date(selectedDate));
									cal.set(Calendar.HOUR_OF_DAY, selectedHour);
									cal.set(Calendar.MINUTE, 0);
									SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.CHINESE);
									startTimeFormat.format(cal.getTime());

									Date newChooseTime = cal.getTime();
									// The label uses the dialog's own hour text, while chooseTime
									// keeps the full Date that is later sent to the server.
									aq.id(R.id.o2o_my_delivery_confirm_replace_get_factory_name).text(
											DateUtil.dateTo_YYYY_MM_dd_timeStr(newChooseTime, hourStr));
									chooseTime = newChooseTime;
								}

								@Override
								public void onCancel() {

								}
							});
					// Anchors the picker at the bottom centre of the screen.
					dialog.show(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0L);
				}
			});

			aq.id(R.id.o2o_delivery_collect_time_btn).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendHomeRequest(itemInfo);
				}
			});
		} else {
			// Read-only mode shows the time already stored on the item and hides the whole submit
			// area, so sendHomeRequest is never reached.
			aq.id(R.id.o2o_my_delivery_confirm_replace_get_factory_name).text(DateUtil.dateTo_MM_dd_a_hh_mm(itemInfo.delivery_schedule_time));
			aq.id(R.id.o2o_delivery_collect_time_btn_lay).visibility(View.GONE);
		}

	}

	public void sendHomeRequest(CollectionItem itemInfo) {
		// Blocks submission until a time has been picked through the dialog.
		if (chooseTime == null) {
			ToastUtil.show(this, "请选择送货时间！");
			return;
		}
		// The item's uuid and the chosen time, formatted as a date-time string by DateUtil, make
		// up the update request.
		BaseProtocol<O2oResponse> request = XyreDeliveryApi.updateCollection1(itemInfo.uuid, DateUtil.dateTo_yyyy_MM_dd_hh_mm_ss(chooseTime));
		request.callback(new AjaxCallback<O2oResponse>() {

			@Override
			public void callback(String url, O2oResponse result, AjaxStatus status) {
				// Success needs both HTTP 200 and a body code of 1. A 200 with any other code is
				// reported as a plain failure, and any other HTTP status asks the user to retry.
				if (status.getCode() == 200) {
					if (result.code == 1) {
						ToastUtil.show(O2oDeliveryCollectTimeActivity.this, "请求发送成功！");
						Intent intent = new Intent();
						// RESULT_OK tells the launching activity that the time was accepted.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.show(O2oDeliveryCollectTimeActivity.this, "请求发送失败！");
					}
				} else {
					ToastUtil.show(O2oDeliveryCollectTimeActivity.this, "请求发送失败，请重试！");
				}
			}
		});
		// The send is asynchronous, and the screen stays open until the callback reports success.
		request.execute(aq, -1L);
	}
}
