/*
 * Shows one fund record handed over by the list screen. setupData reads the Serializable "data"
 * extra as a RecordsBean and copies its type text, creation time, notes and amount into four
 * injected TextViews. The screen sends no requests, so its network callbacks stay empty.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.RecordsBean;

/*
 * 单条交易记录详情
 */

public class p2pFundRecordDetailsActivity extends NetWorkActivity {

	@ViewInject(R.id.p2p_fundrecord_details_typeContent_textview)
	private TextView typeView;
	
	@ViewInject(R.id.p2p_fundrecord_details_timeContent_textview)
	private TextView timeView;
	
	@ViewInject(R.id.p2p_fundrecord_details_remarkContent_textview)
	private TextView remarkView;
	@ViewInject(R.id.p2p_fundrecord_details_sumContent_textview)
	private TextView sumView;
	@Override
	protected int setView() {
		return R.layout.p2p_fundrecord_details_layout;
	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {
		
	}

	@Override
	protected void onFailure(String result, int where) {
		
	}

	@Override
	protected void setupData() {
		// This relies on the caller always putting a RecordsBean under "data"; with no extra, bean
		// is null and the next line throws.
		RecordsBean bean=(RecordsBean) getIntent().getSerializableExtra("data");
		typeView.setText(bean.getTypeStr());
		timeView.setText(bean.getCreateTime());
		remarkView.setText(bean.getNotes());
		sumView.setText(bean.getAmount());
	}
	@OnClick({R.id.common_Title_Back_Imagebutton})
	public void back(View v) {

		finish();
	}

}
