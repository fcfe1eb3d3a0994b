/*
 * Binds a list of bank cards to list rows. getView reuses row views through a ViewHolder stored in
 * the view tag. It fills each row with the bank name and location, the card number and a circular
 * logo loaded from a URL. The row background is either a fixed drawable or a color parsed from the
 * record. The adapter holds the caller's list by reference, so it reads whatever that list
 * contains at the time of each call.
 */
package com.calnovan.xinleju.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.BankListBean;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.util.ArrayList;

public class BankListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BankListBean.Banklist> listcontent;
	
	
	public BankListAdapter(Context context, ArrayList<BankListBean.Banklist> listcontent) {
		this.mContext = context;
		this.listcontent = listcontent;
	}
	
	@Override
	public int getCount() {
		return listcontent.size();
	}

	@Override
	public Object getItem(int position) {
		return listcontent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When convertView is null, the row is inflated once and its child views are cached in a
	 * ViewHolder; recycled rows skip these lookups and read the holder back from the tag.
	 */
	@Override
	public View getView(int position, View conventView, ViewGroup parentView) {
		
		ViewHolder holder;
		
		if (conventView == null) {
			
			holder = new ViewHolder();
			conventView = View.inflate(mContext, R.layout.banklistitem, null);
			holder.img_bank = (ImageView) conventView.findViewById(R.id.img_bank);
			holder.tv_bankname = (TextView) conventView.findViewById(R.id.tv_bankname);
			holder.tv_bankcard = (TextView) conventView.findViewById(R.id.tv_bankcard);
			holder.lyt_item = (RelativeLayout) conventView.findViewById(R.id.lyt_item);
			
			conventView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) conventView.getTag();
			
		}
		BankListBean.Banklist bank = listcontent.get(position);
		// Name and location share one TextView, split across two lines.
		holder.tv_bankname.setText(bank.bankname + "\n" +bank.bankLocation);
		holder.tv_bankcard.setText(bank.bankcard);
		ImageLoadUtil.asyncLoadFromUrlAsCircle(holder.img_bank, bank.imgUrl, R.drawable.ump_b010);
		
		// Both branches set a background, so a recycled row never keeps the previous bank's color.
		// A non-empty value must be in a format Color.parseColor accepts, such as "#RRGGBB";
		// otherwise it throws IllegalArgumentException.
		if (TextUtils.isEmpty(bank.backgroundColor)) {
			holder.lyt_item.setBackgroundResource(R.drawable.bankground);
		} else {
			holder.lyt_item.setBackgroundColor(Color.parseColor(bank.backgroundColor));
		}
		
		return conventView;
	}
	
	private class ViewHolder {
		private RelativeLayout lyt_item;
		private TextView tv_bankname;
		private TextView tv_bankcard;
		private ImageView img_bank;
	}
	
}
