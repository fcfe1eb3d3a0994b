/*
 * Shows P2pRcvPayPlanHasPayItem entries in the same p2p_revpayplan_haspay_item row layout that the
 * payment rows use. It copies the item's text getters T1 through T6 one-for-one into six
 * TextViews. Rows are inflated only when no recycled view is passed in, and the ViewHold tag
 * carries the injected views between binds.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.bean.P2pRcvPayPlanHasPayItem;

public class P2pFixGuaranteeAdapter extends ArrayListAdapter<P2pRcvPayPlanHasPayItem> {

	public P2pFixGuaranteeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView== null) {
			convertView=View.inflate(mContext, R.layout.p2p_revpayplan_haspay_item, null);
			holder=new ViewHold();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHold) convertView.getTag();
		}
		// position indexes the inherited mList directly. All six fields are set on each call, so a
		// reused row never keeps text from the item it showed before.
		P2pRcvPayPlanHasPayItem bean=mList.get(position);
		holder.tv_t1.setText(bean.getT1());
		holder.tv_t2.setText(bean.getT2());
		holder.tv_t3.setText(bean.getT3());
		holder.tv_t4.setText(bean.getT4());
		holder.tv_t5.setText(bean.getT5());
		holder.tv_t6.setText(bean.getT6());
		return convertView;
	}
	
	class ViewHold {
		@ViewInject(R.id.p2p_rcvpayplan_productname_text)
		TextView tv_t1;
		@ViewInject(R.id.p2p_rcvpayplan_productno_text)
		TextView tv_t2;
		@ViewInject(R.id.p2p_rcvpayplan_haspay_time_text)
		TextView tv_t3;
		@ViewInject(R.id.p2p_rcvpayplan_haspay_orginmoney_text)
		TextView tv_t4;
		@ViewInject(R.id.p2p_rcvpayplan_haspay_notreturnmoney_text)
		TextView tv_t5;
		@ViewInject(R.id.p2p_rcvpayplan_haspay_money_text)
		TextView tv_t6;
	}

}
