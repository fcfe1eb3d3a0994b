/*
 * Shows the product description on a single text page, preferring P2pItemDTLAct's text and falling
 * back to the one P2pItemDTLAct2 set.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.BaseFrament;

public class P2pItemInfoFgmt extends BaseFrament {
	@ViewInject(R.id.text_layout_tv)
	private TextView tv;
@Override
	protected int getContentId() {
		return R.layout.textviwlayout;
	}
	
	@Override
	protected void init() {
		// Only a non-null, non-empty text from P2pItemDTLAct wins; otherwise P2pItemDTLAct2's
		// static is shown, even if it is null.
		if (P2pItemDTLAct.tv_info != null
				&& !"".equals(P2pItemDTLAct.tv_info)) {
			tv.setText(P2pItemDTLAct.tv_info);
		}else{
			tv.setText(P2pItemDTLAct2.tv_info);	
		}
		
	}
	
	@Override
	protected void setData() {
		
	}
	
	@Override
	protected void onFailure(String result, int where) {
		
	}
	@Override
	protected <T> void onSuccess(String result, int where, T m) {
		
	}
	@Override
	protected void onSuccess(String result, int where) {
		
	}
}
