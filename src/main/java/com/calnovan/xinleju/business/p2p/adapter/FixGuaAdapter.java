/*
 * List adapter for P2pRcvPayPlanHasPayItem rows that inflates fix_guarant2_lv_ltem and injects a
 * view holder into it.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.bean.P2pRcvPayPlanHasPayItem;

public class FixGuaAdapter extends ArrayListAdapter<P2pRcvPayPlanHasPayItem> {

	public FixGuaAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is no recycled view. The holder is injected
			// once and kept as the view's tag for reuse.
			convertView = View.inflate(mContext, R.layout.fix_guarant2_lv_ltem, null);
			ViewHold holder = new ViewHold();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			ViewHold holder = (ViewHold) convertView.getTag();
		}
		P2pRcvPayPlanHasPayItem bean = mList.get(position);

		return convertView;
	}

	/**
	 * Holds the row's injected views: an item text, three image and text pairs for g1 to g3, and a
	 * note text.
	 */
	class ViewHold {
		@ViewInject(R.id.fix_guarant2_lv_item_id)
		TextView tv_t1;

		@ViewInject(R.id.fix_guarant2_lv_item_iv_g1)
		ImageView tv_t2;
		@ViewInject(R.id.fix_guarant2_lv_item_tv_g1)
		TextView tv_t6;

		@ViewInject(R.id.fix_guarant2_lv_item_iv_g2)
		ImageView tv_t3;
		@ViewInject(R.id.fix_guarant2_lv_item_tv_g2)
		TextView tv_t7;

		@ViewInject(R.id.fix_guarant2_lv_item_iv_g3)
		ImageView tv_t4;
		@ViewInject(R.id.fix_guarant2_lv_item_tv_g3)
		TextView tv_t8;

		@ViewInject(R.id.fix_guarant2_lv_item_tv_note)
		TextView tv_t5;

	}
}
