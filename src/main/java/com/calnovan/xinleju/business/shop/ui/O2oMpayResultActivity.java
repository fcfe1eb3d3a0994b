/*
 * Shows the result of a card payment as success or failure text plus an icon, chosen by the
 * boolean extra pay_ok; if the extras or that key are missing, it shows failure. The header back
 * button and the continue-shopping button just close the screen. The view-orders button opens the
 * order list and then closes this screen.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.HeaderUtils;

/**
 * 空中支付在线支付的结果提示界面
 * 
 * 
 */
public class O2oMpayResultActivity extends Activity {
	AQuery aq;
	/**
	 * Starts as false, so the failure display is used unless the Intent says otherwise.
	 */
	private boolean payResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mpay_result);
		aq = new AQuery(this);
		initView();
		setListener();
	}

	private void initView() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			// A missing key also gives false.
			payResult = bundle.getBoolean("pay_ok", false);
		}
		if (payResult) {
			aq.id(R.id.pay_result).text(R.string.o2o_pay_success);
			aq.id(R.id.pay_result_iv).background(R.drawable.pay_success);
		} else {
			aq.id(R.id.pay_result).text(R.string.o2o_pay_fail);
			aq.id(R.id.pay_result_iv).background(R.drawable.pay_fail);
		}
		new HeaderUtils(aq, R.string.o2o_pay_result).setLeftImage(R.drawable.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				O2oMpayResultActivity.this.finish();
			}
		});
	}

	private void setListener() {
		aq.id(R.id.goon_shopping).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				O2oMpayResultActivity.this.finish();
			}
		});
		aq.id(R.id.see_mytrade).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(O2oMpayResultActivity.this, OrderMyListActivity.class);
				startActivity(intent);
				// Closes this screen so the result page is not left under the order list.
				O2oMpayResultActivity.this.finish();
			}
		});
	}
}
