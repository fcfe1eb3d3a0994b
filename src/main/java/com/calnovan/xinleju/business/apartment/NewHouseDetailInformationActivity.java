/*
 * Shows the details of one housing project, such as developer, dates, fees, ratios, parking,
 * property company, description, surroundings and traffic, for the "houseid" passed in the intent.
 * onCreate binds the header, then starts a single request. Its callback dismisses the loading
 * dialog and copies each field of the response into its text view. The back text in the header
 * closes the screen.
 */
package com.calnovan.xinleju.business.apartment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.NewHouseInfoBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

/**
 * 楼盘信息
 */
public class NewHouseDetailInformationActivity extends Activity implements View.OnClickListener {
	private AQuery aq;
	private Intent intent;

	private String houseid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_house_detail_information);
		intent = getIntent();
		aq = new AQuery(this);

		initDisplay();
		// initDisplay runs first so the header title and back action are set before the request
		// starts.
		initData();
	}

	private void initData() {
		houseid = intent.getStringExtra("houseid");

		final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
		BaseProtocol<NewHouseInfoBean> request = XyreHouseApi.getNewHouseInfo(houseid);
		request.callback(new AjaxCallback<NewHouseInfoBean>() {
			@Override
			public void callback(String url, NewHouseInfoBean object, AjaxStatus status) {
				loadingDialog.cancel();
				// Fields are filled only for a response that was not aborted, has a result and
				// returned HTTP 200. On any other outcome the views keep their layout defaults and
				// no error is shown.
				if (!getAbort() && result != null && status.getCode() == 200) {
					// Each response field maps to exactly one view id. Adding a field means adding
					// both the view in the layout and a line here.
					aq.id(R.id.new_house_info_developer).text(object.data.developer);
					aq.id(R.id.new_house_info_location).text(object.data.sellFloorPlaceAddress);
					aq.id(R.id.new_house_info_time).text(object.data.houseopentime);
					aq.id(R.id.new_house_info_intime).text(object.data.houseentrytime);

					aq.id(R.id.new_house_info_propertymoney).text(object.data.propertyFee);
					aq.id(R.id.new_house_info_greening_rate).text(object.data.greenRate);
					aq.id(R.id.new_house_info_deliver_criterion).text(object.data.decorationfully);

					aq.id(R.id.new_house_info_cubage_rate).text(object.data.volumeRate);
					aq.id(R.id.new_house_info_carport).text(object.data.parkingSpaces);
					aq.id(R.id.new_house_info_property_company).text(object.data.propertyCompany);

					aq.id(R.id.new_house_info_des).text(object.data.projectDescription);
					aq.id(R.id.new_house_info_supporting).text(object.data.peripheralSupport);
					aq.id(R.id.new_house_info_traffic).text(object.data.trafficSituation);
				}
			}
		});
		request.execute(aq, -1L);
	}

	private void initDisplay() {
		// Only the header's back text is registered as a click target, so onClick handles that
		// single id.
		aq.id(R.id.apartment_header_left_text).clicked(this);
		aq.id(R.id.apartment_header_title).text("楼盘信息");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.apartment_header_left_text:
			finish();
			break;
		}
	}
}
