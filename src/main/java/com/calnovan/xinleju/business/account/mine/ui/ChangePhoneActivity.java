/*
 * Shows the logged-in user's phone number in the change_phone layout under a "更换手机" header, whose
 * back icon finishes this activity and returns to the screen that started it.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.common.utils.HeaderUtils;

public class ChangePhoneActivity extends Activity {

	AQuery aq;
	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as ChangePhone, so the view ids below match that screen.
		setContentView(R.layout.change_phone);
		aq = new AQuery(this);
		initHeader();
		initDisplay();
		setListerner();
	}

	private void initHeader() {
		HeaderUtils mHeaderUtils = new HeaderUtils(aq, "更换手机");
		mHeaderUtils.setLeftImage(R.drawable.header_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePhoneActivity.this.finish();
			}
		});
	}

	private void initDisplay() {
		// Reads the global user each time the screen is created; with no user the number field is
		// left as the layout defines it.
		userInfo = GlobalConstants.getUserInfo();
		if (userInfo != null) {
			aq.id(R.id.change_phone_tel).text(userInfo.phone_number);
		}
	}

	private void setListerner() {
		aq.id(R.id.change_phone_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}
}
