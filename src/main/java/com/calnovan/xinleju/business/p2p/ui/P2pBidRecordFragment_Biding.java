/*
 * Pull-to-load list of one bid-record type. setData and the pull-from-end gesture send the same
 * request: header "user.allBids", page size 30, TAB as the type, tagged LIST. onSuccess appends
 * the returned investments to the adapter. When the server reports no more pages, the pull gesture
 * is turned off.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.BaseFrament;
import com.calnovan.xinleju.business.p2p.adapter.P2pBidRecordListAdapter;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.business.p2p.bean.userallBids;

/**
 * One list of bid records. TAB (0 to 4 from the activity, kept in the arguments so a restored
 * fragment lists the same type) picks the record type sent to the server.
 */
@SuppressLint("ValidFragment")
public class P2pBidRecordFragment_Biding extends BaseFrament {

	private P2pBidRecordListAdapter adapter;

	@ViewInject(R.id.p2p_bidrecord_biding_list)
	PullToRefreshListView listView;
	/**
	 * Request tag that comes back as where in onSuccess.
	 */
	private static final int LIST = 10;
	public int TAB = 0;

	public P2pBidRecordFragment_Biding() {
	}

	@SuppressLint("ValidFragment")
	public P2pBidRecordFragment_Biding(int index){
		Bundle bundle = new Bundle();
		bundle.putInt("tab", index);
		setArguments(bundle);
	}
	
	public void setLisener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				header header = new header("user.allBids");
				P2pUserBean bean = new P2pUserBean();

				// The next page number comes from what is already loaded: 0 items gives page 1, 45
				// gives 45 / 30 + 1 = 2, 60 gives 3.
				bean.setPageStart(""+ ((adapter.getCount() / 30) + 1));
				bean.setPageSize("30");
				bean.setType(TAB+"");
				sendConnectionPOST(P2pRequestBeen.USERALLBIDS, bean, header,
						LIST, false, userallBids.class);
			}
		});

	}

	@Override
	protected void init() {
		TAB = getArguments().getInt("tab");

		// Only a pull at the bottom triggers onRefresh, which loads more rather than reloading.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new P2pBidRecordListAdapter(getActivity());

		listView.setAdapter(adapter);
		setLisener();
	}

	@Override
	protected int getContentId() {

		return R.layout.p2p_bidrecord_biding;
	}

	@Override
	protected void onSuccess(String result, int where) {

	}

	@Override
	protected void onFailure(String result, int where) {

	}

	@Override
	protected void setData() {

		header header = new header("user.allBids");
		P2pUserBean bean = new P2pUserBean();

		bean.setPageStart(""+ ((adapter.getCount() / 30) + 1));
		bean.setPageSize("30");
		bean.setType(TAB+"");
		sendConnectionPOST(P2pRequestBeen.USERALLBIDS, bean, header,
				LIST, false, userallBids.class);

	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {
		// Called first so the refresh indicator stops even when where is not LIST or the result is
		// null.
		listView.onRefreshComplete();
		switch (where) {
		case LIST:
			userallBids bids = (userallBids) ret;
			
			if (bids != null) {

				// A pageMore of "0" disables pulling, so no further page is requested; any other
				// value keeps it on.
				if ("0".equals(bids.getPageMore())) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				adapter.addLists(bids.getInvestments());
			}
			break;
		}

	}

}
