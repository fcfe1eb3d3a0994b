/*
 * Fills each list row with one PaymentInfo from the inherited mList, inflating the
 * p2p_revpayplan_haspay_item layout only when the list passes no recycled view. The ViewHold is
 * stored as the row's tag, so later binds reuse the views that ViewUtils.inject found from the
 * @ViewInject ids instead of looking them up again.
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

public class P2pAdapter2 extends ArrayListAdapter<PaymentInfo> {

	public P2pAdapter2(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView==null) {
			convertView=View.inflate(mContext, R.layout.p2p_revpayplan_haspay_item, null);
			holder=new ViewHold();
			// ViewUtils.inject resolves each @ViewInject id against this freshly inflated row, so
			// the holder's fields point into this row only.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHold) convertView.getTag();
		}
		
		// The fields are rewritten on every call because a recycled row still shows the previous
		// item's text until it is overwritten.
		PaymentInfo bean=mList.get(position);
		holder.tv_t1.setText(bean.getLoanTitle());
		holder.tv_t2.setText(bean.getSerial());
		holder.tv_t3.setText(bean.getRepayDate());
		holder.tv_t5.setText(bean.getStatus());
		holder.tv_t6.setText(bean.getAmountInterest());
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
