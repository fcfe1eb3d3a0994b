/*
 * Screen for users without a fund custody account: its only action opens identity binding and
 * closes this screen. It sends no requests, so its result callbacks do nothing.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;

public class P2pNotOpenFundActivity extends NetWorkActivity {
	@Override
	protected int setView() {
		return R.layout.p2p_bank_fund_collcatiobn_user_activity;
	}

	@Override
	protected void setupData() {
		setGLeft(true,R.drawable.back);
		setGCenter(true,"资金托管账户");
	}

	@OnClick({R.id.p2p_bank_fund_collcatiobn_user_open_btn})
	public void openBindIdentity(View v){
		Intent intent = new Intent(mContext,P2pBindIdentityActivity.class);
		startActivity(intent);
		// Finishing here keeps Back from the binding screen from returning to this one.
		finish();
	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {

	}

	@Override
	protected void onFailure(String result, int where) {

	}
}
