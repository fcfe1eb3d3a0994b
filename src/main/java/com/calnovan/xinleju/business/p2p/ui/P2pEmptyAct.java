/*
 * Shows a placeholder screen under a fixed "product details" title, with an image and two text
 * lines taken from the launching Intent.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;

public class P2pEmptyAct extends NetWorkActivity {

	@ViewInject(R.id.iv_empty)
	private ImageView iv_empty;
	@ViewInject(R.id.tv_t1)
	private TextView tv_t1;
	@ViewInject(R.id.tv_t2)
	private TextView tv_t2;
	
	@Override
	protected int setView() {
		return R.layout.p2p_empty_act;
	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {

	}

	@Override
	protected void onFailure(String result, int where) {
		  
		
	}

	@Override
	protected void setupData() {
		setGLeft(true, R.drawable.back);
		setGCenter(true, "产品详情");
		
		// "i1" is a drawable resource id, defaulting to p2p_empty_has when absent. "t1" and "t2"
		// are strings; getStringExtra returns null for a missing extra.
		iv_empty.setImageResource(getIntent().getIntExtra("i1", R.drawable.p2p_empty_has));
		tv_t1.setText(getIntent().getStringExtra("t1"));
		tv_t2.setText(getIntent().getStringExtra("t2"));
		
		
		
		
	}

}
