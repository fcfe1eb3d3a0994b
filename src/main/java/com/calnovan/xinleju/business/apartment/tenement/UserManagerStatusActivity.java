/*
 * Shows the details of one viewing appointment and lets the user move it one step along a
 * four-stage status. onCreate reads the type, tag and bean extras; the tag picks which bean class
 * is read and which fields fill the screen. dispalyIndicator then draws the stage indicator from
 * currentStatus, and a tap on the ensure button sends currentStatus plus one through initData,
 * which closes the screen with RESULT_OK when the server reports success.
 */
package com.calnovan.xinleju.business.apartment.tenement;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.ApartmentBaseActivity;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.MyReserve;
import com.calnovan.xinleju.business.apartment.bean.UserManager;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;

import java.util.Date;

/**
 * 预约详情
 * 
 */
public class UserManagerStatusActivity extends ApartmentBaseActivity implements View.OnClickListener{
	private AQuery aq;
	private MyReserve.Reserve reserve;
	private String tag;
	/**
	 * Passed unchanged to XyreApartmentApi.userManager; this class does not read it otherwise.
	 */
	private String type;
	private UserManager userManager;
	
	private TextView ensureTextview,areaTextview;
	private TextView statusOneTextview,statusTwoTextview,statusThreeTextview,statusFourTextview;
	private View statusOne,statusTwo,statusThree,statusFour;
	/**
	 * Status of the shown appointment as a decimal string, expected 0 to 3; both dispalyIndicator
	 * and onClick parse it.
	 */
	private String currentStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manager_status_layout);
		aq = new AQuery(this);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		tag = intent.getStringExtra("tag");
		// Views must be looked up before either branch below writes to them.
		initDispaly();
		
		// In reserve mode the recommender row and the ensure button are hidden, so the status
		// cannot be advanced from this screen and initData, which needs userManager, is not
		// reached.
		if ("reserve".equals(tag)) {
			reserve = (MyReserve.Reserve) intent.getSerializableExtra("bean");
			if (reserve != null) {
				areaTextview.setText(reserve.meterSquare + "M\u00B2");
				aq.id(R.id.community_textview).text(reserve.regionName);
				aq.id(R.id.housetype_textview).text(
						reserve.apartmentOne + "室" + reserve.apartmentTwo
								+ "厅" + reserve.apartmentThree + "卫");
				aq.id(R.id.building_number_textview).text(reserve.unitNo + "单元" + reserve.buildingNo + "号楼"+ reserve.room + "室");
				aq.id(R.id.name_textview).text(reserve.customerName);
				aq.id(R.id.tel_textview).text(reserve.customerTel);
				String visitTime = reserve.visitTime;
				// visitTime holds epoch milliseconds as a decimal string; an empty value leaves
				// the time view untouched, and non-numeric text throws NumberFormatException.
				if (!TextUtils.isEmpty(visitTime)) {
					aq.id(R.id.time_textview).text(
							DateUtil.dateToStr(new Date(Long
									.parseLong(visitTime))));
				}
				currentStatus = reserve.status;
				dispalyIndicator();
			}
			aq.id(R.id.recommend_linearlayout).visibility(View.GONE);
			ensureTextview.setVisibility(View.GONE);
			setCenter(true, "查看详情");
		} else if ("manager".equals(tag)) {
			userManager = (UserManager) intent.getSerializableExtra("bean");
			if (userManager != null) {
				areaTextview.setText(userManager.meterSquare + "M\u00B2");
				aq.id(R.id.community_textview).text(userManager.regionName);
				aq.id(R.id.housetype_textview).text(
						userManager.apartmentOne + "室" + userManager.apartmentTwo
								+ "厅" + userManager.apartmentThree + "卫");
				aq.id(R.id.building_number_textview).text(userManager.unitNo + "单元" + userManager.buildingNo + "号楼"+ userManager.room + "室");
				aq.id(R.id.name_textview).text(userManager.reserveName);
				aq.id(R.id.tel_textview).text(userManager.reserveTel);
				aq.id(R.id.recommend_textview).text(userManager.recommendName+"  " + userManager.recommendTel);
				String visitTime = userManager.visitTime;
				if (!TextUtils.isEmpty(visitTime)) {
					aq.id(R.id.time_textview).text(
							DateUtil.dateToStr(new Date(Long
									.parseLong(visitTime))));
				}
				currentStatus = userManager.status;
				dispalyIndicator();
				setCenter(true, "用户管理");
			}
		}

	}
	
	/**
	 * Posts the requested status for userManager.reserveId, so userManager must be set; only the
	 * manager tag sets it.
	 */
	private void initData(String status) {
		BaseProtocol<BaseResponse> request = XyreApartmentApi.userManager(type,userManager.reserveId,status);
		request.callback(new AjaxCallback<BaseResponse>() {
			@Override
			public void callback(String url, BaseResponse object,
					AjaxStatus status) {
				// An aborted request is ignored entirely.
				if (getAbort()) {
					return;
				}
				// A null body or any HTTP code other than 200 is dropped without a message; within
				// a 200 reply, body code "1" means success and any other code shows the server's
				// message.
				if (object != null && status.getCode() == 200) {
					if ("1".equals(object.code)) {
						ToastUtil.show(UserManagerStatusActivity.this, "操作成功");
						setResult(RESULT_OK);
						// Setting RESULT_OK before finish hands the success back to the starting
						// activity; on failure the screen stays open.
						finish();
					} else {
						ToastUtil.show(UserManagerStatusActivity.this, object.message);
					}
				}
			}
		});
		request.execute(aq, -1L);
	}
	
	private void initDispaly(){
		setLeftText(true);
		ensureTextview = (TextView)aq.id(R.id.ensure).getView();
		ensureTextview.setOnClickListener(this);
		statusOne = aq.id(R.id.status_one_relativelayout).getView();
		statusTwo = aq.id(R.id.status_two_relativelayout).getView();
		statusThree = aq.id(R.id.status_three_relativelayout).getView();
		statusFour = aq.id(R.id.status_four_relativelayout).getView();
		statusOneTextview = (TextView)aq.id(R.id.status_one_textview).getView();
		statusTwoTextview = (TextView)aq.id(R.id.status_two_textview).getView();
		statusThreeTextview = (TextView)aq.id(R.id.status_three_textview).getView();
		statusFourTextview = (TextView)aq.id(R.id.status_four_textview).getView();
		areaTextview = (TextView)aq.id(R.id.area_textview).getView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ensure) {
			// Advances by exactly one stage: from status "1" the request carries "2". A status
			// that is empty or not a number throws NumberFormatException here.
			int statusValue = Integer.parseInt(currentStatus);
			initData((statusValue+1)+"");
		}
	}

	/**
	 * Resets all four stage markers to INVISIBLE first, then shows and colours every stage up to
	 * and including the current one, so the indicator reads as filled progress.
	 */
	private void dispalyIndicator() {
		statusOne.setVisibility(View.INVISIBLE);
		statusTwo.setVisibility(View.INVISIBLE);
		statusThree.setVisibility(View.INVISIBLE);
		statusFour.setVisibility(View.INVISIBLE);
		// With no status, all markers stay hidden and the button keeps its layout text.
		if (!TextUtils.isEmpty(currentStatus)) {
			int status = Integer.parseInt(currentStatus);
			switch (status) {
			case 0:
				statusOne.setVisibility(View.VISIBLE);
				// The button label names the next step, which is what onClick will request.
				ensureTextview.setText("确认预约");
				statusOneTextview.setTextColor(Color.parseColor("#F65D1C"));
				break;
			case 1:
				statusTwo.setVisibility(View.VISIBLE);
				statusOne.setVisibility(View.VISIBLE);
				ensureTextview.setText("确认看房");
				statusOneTextview.setTextColor(Color.parseColor("#F65D1C"));
				statusTwoTextview.setTextColor(Color.parseColor("#F65D1C"));
				break;
			case 2:
				statusThree.setVisibility(View.VISIBLE);
				statusTwo.setVisibility(View.VISIBLE);
				statusOne.setVisibility(View.VISIBLE);
				ensureTextview.setText("确认成交");
				statusOneTextview.setTextColor(Color.parseColor("#F65D1C"));
				statusTwoTextview.setTextColor(Color.parseColor("#F65D1C"));
				statusThreeTextview.setTextColor(Color.parseColor("#F65D1C"));
				break;
			case 3:
				statusFour.setVisibility(View.VISIBLE);
				statusThree.setVisibility(View.VISIBLE);
				statusTwo.setVisibility(View.VISIBLE);
				statusOne.setVisibility(View.VISIBLE);
				statusOneTextview.setTextColor(Color.parseColor("#F65D1C"));
				statusTwoTextview.setTextColor(Color.parseColor("#F65D1C"));
				statusThreeTextview.setTextColor(Color.parseColor("#F65D1C"));
				statusFourTextview.setTextColor(Color.parseColor("#F65D1C"));
				// Stage 3 is the last, so the button is hidden and no further status can be sent
				// from here.
				ensureTextview.setVisibility(View.INVISIBLE);
				break;
			// Values outside 0 to 3 leave every marker hidden.
			default:
				break;
			}
		}
		
	}
	
}
