/*
 * Binds each records bean in mList to one investment-history row with three TextViews: name,
 * amount and time. getView inflates p2p_account_his_item only when no view is recycled. xUtils
 * then fills the ViewHold fields from their @ViewInject ids, and the holder is kept in the view's
 * tag so that reused rows skip the lookups.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.bean.records;

/**
 * 产品投资记录：投资人（姓名只露第一个字）、投资金额、投资时间。
 */
public class P2pAccountHisAdapter extends ArrayListAdapter<records> {

	public P2pAccountHisAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.p2p_account_his_item, null);
			holder = new ViewHold();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		// All three texts are set on every bind, so a recycled row never keeps values from the row
		// it showed before.
		records bean = mList.get(position);
		holder.tv_name.setText(bean.getInvestorNameFormat());
		holder.tv_amount.setText(bean.getInvestAmount());
		holder.tv_time.setText(bean.getInvestTime());
		return convertView;
	}

	class ViewHold {
		@ViewInject(R.id.p2p_account_his_item_name)
		TextView tv_name;
		@ViewInject(R.id.p2p_account_his_item_amount)
		TextView tv_amount;
		@ViewInject(R.id.p2p_account_his_item_time)
		TextView tv_time;
	}
}
