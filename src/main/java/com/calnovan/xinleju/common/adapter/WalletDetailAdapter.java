/*
 * Renders wallet money-flow records as list rows. Each row shows a name, an amount with a 元 suffix
 * and a formatted time. It then shows or hides the project, customer, deal amount, house amount
 * and house date lines. The record's operateType decides which extra lines apply. Codes "80" and
 * "90" use a community-name label and the deal amount. All other codes use a project label, the
 * house amount and the house date. Row views are recycled through a ViewHolder stored in the view
 * tag.
 */
package com.calnovan.xinleju.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.WalletBean;
import com.calnovan.xinleju.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class WalletDetailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<WalletBean.Moneylist> moneylist;

	public WalletDetailAdapter(Context context, ArrayList<WalletBean.Moneylist> moneylist) {
		this.mContext = context;
		this.moneylist = moneylist;
	}

	@Override
	public int getCount() {
		return moneylist.size();
	}

	@Override
	public Object getItem(int position) {
		return moneylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conventView, ViewGroup parentView) {

		ViewHolder holder;

		// The first use of a row inflates the layout and caches all eight text views; recycled
		// rows reuse the cached holder.
		if (conventView == null) {

			holder = new ViewHolder();
			conventView = View.inflate(mContext, R.layout.walletdetailitem, null);
			holder.tv_flowname = (TextView) conventView.findViewById(R.id.tv_flowname);
			holder.tv_money = (TextView) conventView.findViewById(R.id.tv_money);
			holder.tv_time = (TextView) conventView.findViewById(R.id.tv_time);
			holder.tv_projectname = (TextView) conventView.findViewById(R.id.tv_projectname);
			holder.tv_customername = (TextView) conventView.findViewById(R.id.tv_customername);
			holder.tv_housemoney = (TextView) conventView.findViewById(R.id.tv_housemoney);
			holder.tv_housetime = (TextView) conventView.findViewById(R.id.tv_housetime);
			holder.tv_deal_money = (TextView) conventView.findViewById(R.id.tv_deal_money);

			conventView.setTag(holder);

		} else {

			holder = (ViewHolder) conventView.getTag();

		}

		WalletBean.Moneylist money = moneylist.get(position);
		String operateType = money.operateType;
		holder.tv_flowname.setText(money.profitname);
		// Appends 元, so "12.50" is shown as "12.50元".
		holder.tv_money.setText(money.profitmoney + "元");
		
		String time = money.profittime;
		// The time is parsed as epoch milliseconds and passed to DateUtil.dateToStr; a non-numeric
		// string throws NumberFormatException. An empty or null value clears the text, so a
		// recycled row keeps no earlier time.
		if (!TextUtils.isEmpty(time)) {
			String cmtTime = DateUtil.dateToStr(new Date(Long.parseLong(time)));
			holder.tv_time.setText(cmtTime);
		} else {
			holder.tv_time.setText("");
		}
		
		String itemName = money.itemName;
		// Each optional line below sets its visibility in both branches, because a recycled row
		// would otherwise carry over the previous record's state.
		if (!TextUtils.isEmpty(itemName)) {
			holder.tv_projectname.setVisibility(View.VISIBLE);
			if ("80".equals(operateType) || "90".equals(operateType)) {
				holder.tv_projectname.setText("小区名称：" + itemName);
			} else {
				holder.tv_projectname.setText("项目名称：" + itemName);				
			}
		} else {
			holder.tv_projectname.setVisibility(View.GONE);
		}
		
		String customerName = money.customerName;
		if (!TextUtils.isEmpty(customerName)) {
			holder.tv_customername.setVisibility(View.VISIBLE);
			holder.tv_customername.setText("客户名称：" + customerName);
		} else {
			holder.tv_customername.setVisibility(View.GONE);
		}

		// For "80" and "90", the house amount is hidden and the deal amount is shown only when
		// present; for other codes it is the reverse. So at most one of the two amount lines is
		// visible.
		if ("80".equals(operateType) || "90".equals(operateType)) {
			holder.tv_housemoney.setVisibility(View.GONE);
			String dealAmount = money.dealAmount;
			if (!TextUtils.isEmpty(dealAmount)) {
				holder.tv_deal_money.setVisibility(View.VISIBLE);
				holder.tv_deal_money.setText("成交金额：" + dealAmount + "元");
			} else {
				holder.tv_deal_money.setVisibility(View.GONE);
			}
		} else {
			holder.tv_deal_money.setVisibility(View.GONE);
			String houseMoney = money.houseMoney;
			if (!TextUtils.isEmpty(houseMoney)) {
				holder.tv_housemoney.setVisibility(View.VISIBLE);
				holder.tv_housemoney.setText("购房金额：" + money.houseMoney + "元");
			} else {
				holder.tv_housemoney.setVisibility(View.GONE);
			} 
		}
		
		if ("80".equals(operateType) || "90".equals(operateType)) {
			holder.tv_housetime.setVisibility(View.GONE);
		} else {
			String houseDate = money.houseDate;
			if (!TextUtils.isEmpty(houseDate)) {
				holder.tv_housetime.setVisibility(View.VISIBLE);
				// Uses the same epoch-millisecond parsing as the flow time, so non-numeric input
				// throws here too.
				holder.tv_housetime.setText("购房日期：" + DateUtil.dateToStr(new Date(Long.parseLong(houseDate))));
			} else {
				holder.tv_housetime.setVisibility(View.GONE);
			}			
		}
		return conventView;
	}

	private class ViewHolder {
		TextView tv_flowname;
		TextView tv_time;
		TextView tv_money;
		TextView tv_projectname;
		TextView tv_customername;
		TextView tv_housemoney;
		TextView tv_housetime;
		TextView tv_deal_money;
	}


}
