/*
 * Shows the guarantee information on a single text page, taking P2pItemDTLAct's text when it is
 * non-empty and otherwise the one P2pItemDTLAct2 set.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.BaseFrament;

public class P2pItemKeepFgmt extends BaseFrament {

	@ViewInject(R.id.text_layout_tv)
	private TextView tv;

	@Override
	protected int getContentId() {
		return R.layout.textviwlayout;
	}

	@Override
	protected void init() {
		tv.setText(P2pItemDTLAct.tv_keep);
		// Whichever branch runs replaces the text set just above; null and empty both pick
		// P2pItemDTLAct2's static.
		if (P2pItemDTLAct.tv_keep != null
				&& !"".equals(P2pItemDTLAct.tv_keep)) {
			tv.setText(P2pItemDTLAct.tv_keep);
		} else {
			tv.setText(P2pItemDTLAct2.tv_keep);
		}
	}
	@Override
	protected void setData() {
		
	}
	@Override
	protected void onSuccess(String result, int where) {
		
	}
	@Override
	protected void onFailure(String result, int where) {
		
	}
	@Override
	protected <T> void onSuccess(String result, int where, T m) {
		
	}


}
