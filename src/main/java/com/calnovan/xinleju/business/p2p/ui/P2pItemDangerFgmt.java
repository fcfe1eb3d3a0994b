/*
 * Shows the risk-measures text on a single text page, taking P2pItemDTLAct's value when it is
 * non-empty and otherwise the one P2pItemDTLAct2 filled in.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.BaseFrament;

public class P2pItemDangerFgmt extends BaseFrament {

	@ViewInject(R.id.text_layout_tv)
	private TextView tv;

	@Override
	protected int getContentId() {
		return R.layout.textviwlayout;
	}

	@Override
	protected void init() {
		// Null and the empty string both fall through to P2pItemDTLAct2's text, which must be set
		// before init runs.
		if (P2pItemDTLAct.tv_danger != null
				&& !"".equals(P2pItemDTLAct.tv_danger)) {
			tv.setText(P2pItemDTLAct.tv_danger);
		} else {
			tv.setText(P2pItemDTLAct2.tv_danger);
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
