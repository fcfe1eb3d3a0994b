/*
 * Shows the user's fund records, one page at a time, in a pull-to-refresh list and opens a detail
 * screen for a tapped row. setupData builds the adapter and listeners and asks for the first page.
 * Each request goes through sendConnectionPOST tagged with LIST, and the reply arrives in
 * onSuccess or onFailure, both of which end the refresh indicator. Rows are appended to the
 * adapter, and the adapter's row count also decides which page is requested next.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.framework.util.Logger;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.ArrayListAdapter;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.FundRecordsBean;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.RecordsBean;
import com.calnovan.xinleju.business.p2p.bean.header;

import java.io.Serializable;

public class p2pFundRecordActivity extends NetWorkActivity {
	private PullToRefreshListView listview;
	private LayoutInflater minflater;
	private ArrayListAdapter<RecordsBean> adapter;
	/**
	 * Request tag passed to sendConnectionPOST and matched against the where argument in
	 * onSuccess.
	 */
	private static final int LIST = 10;
	
	@Override
	protected int setView() {
		return R.layout.p2p_fundrecord_layout;
	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {
		// Ends the pull indicator first, so it stops even when the reply is not a LIST result or
		// carries no bean.
		listview.onRefreshComplete();
		
		
		switch (where) {
		case LIST:
			FundRecordsBean bean=(FundRecordsBean) ret;
			if (bean!=null) {
				Logger.e(TAG, "ret--->"+bean.toString());
				
				// A pageMore of "0" marks the last page; the DISABLED mode stops further pulls, so
				// the list no longer calls requestNextPage.
				if (bean!=null&&"0".equals(bean.getPageMore())) {
					listview.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				adapter.addLists(bean.getFundlist());
			}
			break;

		default:
			break;
		}


	}

	@Override
	protected void onFailure(String result, int where) {
		listview.onRefreshComplete();

	}

	@Override
	protected void setupData() {
		listview = (PullToRefreshListView) findViewById(R.id.p2pFundRecordListView);
		minflater = LayoutInflater.from(mContext);

		adapter = new ArrayListAdapter<RecordsBean>(this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				
				final ViewHolder holder;

				// A newly inflated row keeps its three TextViews in a ViewHolder stored as its
				// tag, so recycled rows skip the findViewById lookups.
				if (convertView == null) {
					convertView = minflater.inflate(
							R.layout.p2pfundrecord_listview_item, null);
					holder = new ViewHolder();
					
					holder.type = (TextView) convertView
							.findViewById(R.id.p2pFundRecord_listview_item_textview_type);
					holder.date = (TextView) convertView
							.findViewById(R.id.p2pFundRecord_listview_item_textview_date);
					holder.sum = (TextView) convertView
							.findViewById(R.id.p2pFundRecord_listview_item_textview_sum);
					convertView.setTag(holder);
				} else {
					// 取出holder
					holder = (ViewHolder) convertView.getTag();

				}

				holder.type.setText(mList.get(position).getType().toString());
				holder.date.setText(mList.get(position).getCreateTime()
						.toString());
				holder.sum.setText(""+mList.get(position).getAmount().toString());
				// The color field must be a string that Color.parseColor accepts, such as #RRGGBB;
				// otherwise it throws IllegalArgumentException while the row is bound.
				holder.sum.setTextColor(Color.parseColor(mList.get(position).getColor().toString()));
				return convertView;
			}
		};
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(p2pFundRecordActivity.this,
						p2pFundRecordDetailsActivity.class);
				// The click position is taken as one ahead of the adapter index, so position 3
				// shows adapter item 2; position 0 starts the detail screen without a "data"
				// extra.
				if (position > 0) {
					intent.putExtra("data",
							(Serializable) adapter.getItem(position - 1));
				}

				startActivity(intent);

				Toast.makeText(p2pFundRecordActivity.this, "点击了item", Toast.LENGTH_SHORT).show();
			}
		});

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestNextPage();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestNextPage();
			}
		});

		// PULL_FROM_END allows only an upward pull at the bottom; both callbacks above call
		// requestNextPage, so the mode alone decides which gesture loads more.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		requestNextPage();
	}

	/*
	 * 按已加载条数请求下一页资金记录,每页30条
	 */
	private void requestNextPage() {
		header requestHeader = new header("user.fundRecords");
		P2pUserBean bean = new P2pUserBean();
		// The page number comes from the rows already shown, using integer division: 0 rows gives
		// page 1, 30 rows gives page 2, and 45 rows still gives page 2. The divisor must match the
		// page size sent below.
		bean.setPageStart((adapter.getCount() / 30 + 1) + "");
		bean.setPageSize("30");
		sendConnectionPOST(P2pRequestBeen.P2P_FUNDRECORDS, bean, requestHeader,
				LIST, false, FundRecordsBean.class);
	}

	public final class ViewHolder {

		public TextView type;
		public TextView date;
		public TextView sum;
		
		
	}

	public final class ViewHolder2 {

		public TextView dateHead;
		
	}

	@OnClick({ R.id.common_Title_Back_Imagebutton})
	public void back(View v) {

		finish();
	}

}
