/*
 * Renders each investments product as a row of the p2p_main_lv_item layout, reusing recycled rows
 * through a tagged ViewHold. Besides copying text fields, it picks the button background from the
 * status string and the type badge from the type string. It shows or hides a time block from a
 * visibility value held on the bean. It also sizes a progress image as a percentage of the screen
 * width, taken from the framework Environment singleton.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.bean.investments;
import com.calnovan.xinleju.framework.util.Environment;

public class P2pMainAdapter extends ArrayListAdapter<investments> {

	public P2pMainAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView==null) {
			convertView=View.inflate(mContext, R.layout.p2p_main_lv_item, null);
			holder=new ViewHold();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHold) convertView.getTag();
		}
		investments bean=mList.get(position);
		holder.tv_btn.setText(bean.getBtn());
		// Only the exact string OPENED gets p2p_post_bg; any other status, null included, falls to
		// p2p_manbiao. Putting the constant first keeps a null status from throwing.
		if ("OPENED".equals(bean.getStatus())) {
			holder.tv_btn.setBackgroundResource(R.drawable.p2p_post_bg);
		}else {
			holder.tv_btn.setBackgroundResource(R.drawable.p2p_manbiao);
		}
		holder.tv_code.setText(bean.getProductId());
		holder.tv_name.setText(bean.getName());
		holder.tv_point.setText(bean.getRate()+"%");
		holder.tv_t2.setText(bean.getT2());
		holder.tv_t3.setText(bean.getT3());
		holder.tv_t4.setText("剩"+bean.getT4());
		holder.tv_td.setText(bean.getTD());
		holder.tv_tm.setText(bean.getTM());
		holder.tv_ts.setText(bean.getTS());
		// getLLTime is passed straight to setVisibility, so it must hold View.VISIBLE, INVISIBLE
		// or GONE.
		holder.ll_time.setVisibility(bean.getLLTime());
		holder.tv_time.setText(bean.getTime());
		holder.tv_tv1.setText(bean.getT1());
		// Only the exact string INITIAL selects p2p_shoufudai; every other type, null included,
		// shows p2p_diyadai.
		if ("INITIAL".equals(bean.getType())) {
			holder.iv_type.setImageResource(R.drawable.p2p_shoufudai);
		}else {
			holder.iv_type.setImageResource(R.drawable.p2p_diyadai);
		}
		// The cast requires the progress image's parent to be a RelativeLayout; under any other
		// parent the params class differs and the cast throws.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) holder.progress.getLayoutParams();
		// Multiplying before dividing keeps integer precision. A screen width of 1080 with
		// progress 45 gives 48600 / 100 = 486 px, while dividing first would give 0 for any
		// progress below 100. Progress is read as a percentage of the full screen width, not of
		// the parent.
		params.width=Environment.getInstance().getScreenWidth()*bean.getProgress()/100;
		holder.progress.setLayoutParams(params);
		return convertView;
	}
	
	class ViewHold {
		@ViewInject(R.id.p2p_main_lv_item_tv_btn)
		TextView tv_btn;
		@ViewInject(R.id.p2p_main_lv_item_tv_code)
		TextView tv_code;
		@ViewInject(R.id.p2p_main_lv_item_iv_type)
		ImageView iv_type;
		@ViewInject(R.id.p2p_main_lv_item_tv_name)
		TextView tv_name;
		@ViewInject(R.id.p2p_main_lv_item_tv_point)
		TextView tv_point;
		@ViewInject(R.id.p2p_main_lv_item_tv_t1)
		TextView tv_tv1;
		@ViewInject(R.id.p2p_main_lv_item_tv_t2)
		TextView tv_t2;
		@ViewInject(R.id.p2p_main_lv_item_tv_t4)
		TextView tv_t4;
		@ViewInject(R.id.p2p_main_lv_item_tv_t3)
		TextView tv_t3;
		@ViewInject(R.id.p2p_main_lv_item_tv_td)
		TextView tv_td;
		@ViewInject(R.id.p2p_main_lv_item_tv_tm)
		TextView tv_tm;
		@ViewInject(R.id.p2p_main_lv_item_tv_ts)
		TextView tv_ts;
		@ViewInject(R.id.p2p_main_lv_item_progress)
		ImageView progress;
		@ViewInject(R.id.p2p_main_lv_item_tv_time)
		TextView tv_time;
		@ViewInject(R.id.p2p_main_lv_item_ll_time)
		LinearLayout ll_time;
	}

}
