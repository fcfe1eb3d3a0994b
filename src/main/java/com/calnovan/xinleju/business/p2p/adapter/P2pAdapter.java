/*
 * Adapter that shows one PaymentInfo per row of p2p_revpayplan_haspay_item, reusing rows through a
 * tagged view holder.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.bean.PaymentInfo;

public class P2pAdapter extends ArrayListAdapter<PaymentInfo> {

	public P2pAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		// Views are inflated and injected only for new rows, and recycled rows fetch the holder
		// from their tag. All six fields must therefore be set on every call, or old values would
		// stay visible.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.p2p_revpayplan_haspay_item, null);
			holder = new ViewHold();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		PaymentInfo bean = mList.get(position);
		holder.tv_t1.setText(bean.getName());
		holder.tv_t2.setText(bean.getProductId());
		holder.tv_t3.setText(bean.getInvestTime());

		// The type name goes into the view with the orginmoney id and the status string into the
		// notreturnmoney one, while the invest amount fills the money view.
		holder.tv_t4.setText(bean.getTypeName());
		holder.tv_t5.setText(bean.getStatusStr());
		holder.tv_t6.setText(bean.getInvestAmount());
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
