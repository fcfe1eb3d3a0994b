/*
 * Loads a product's payment schedule, thirty rows per request, into a pull-to-refresh list. The
 * product id comes from P2pItemDTLAct2.tv_plan, and the page number is derived from how many rows
 * the adapter already holds. Each response appends its rows. Pulling is turned off once the server
 * reports that no more pages are left.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.BaseFrament;
import com.calnovan.xinleju.business.p2p.adapter.P2pAdapter;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.PaymentsResponse;
import com.calnovan.xinleju.business.p2p.bean.header;

/**
 * 付款计划
 */
@SuppressLint("ValidFragment")
public class P2pItemPlantFgmt extends BaseFrament {
	/**
	 * Request code matched against where in onSuccess.
	 */
	private final static int LIST = 10;
	@ViewInject(R.id.p2p_rcvpayplan_haspay_listview)
	private PullToRefreshListView mPtrListView;
	/**
	 * Holds every row loaded so far; its count decides which page to ask for next.
	 */
	private P2pAdapter mAdapter;

	@Override
	protected int getContentId() {
		return R.layout.p2p_revpayplan_haspay;
	}

	@Override
	protected void setData() {
		requestNextPage();
	}

	
	private void requestNextPage() {
		header h = new header("user.allPayments");
		P2pUserBean b = new P2pUserBean();
		// The page number is the count divided by 30, plus 1. With 0 rows it asks for page 1 and
		// with 30 rows page 2; with 45 rows the integer division gives page 2 again.
		b.setPageStart(mAdapter.getCount() / 30 + 1 + "");
		b.setPageSize("30");
		// Read when the request is built, so P2pItemDTLAct2 must have stored the product id there
		// first.
		b.setProductId(P2pItemDTLAct2.tv_plan);

		sendConnectionPOST(P2pRequestBeen.USERALLPAYMENTS, b, h, LIST, false,	PaymentsResponse.class);
	}

	@Override
	protected void init() {
		mHandler = new Handler();
		// requestNextPage reads mAdapter.getCount(), so the adapter must exist before any request is
		// sent.
		mAdapter = new P2pAdapter(getActivity());
		mPtrListView.setAdapter(mAdapter);

		// Only a pull at the end of the list triggers loading.
		mPtrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPtrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		mPtrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Both pull directions append the next page rather than reloading. After a
						// 200 ms delay the refresh indicator is reset and then the request is
						// sent.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mPtrListView.onRefreshComplete();

								requestNextPage();
							}
						}, 200L);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mPtrListView.onRefreshComplete();

								requestNextPage();
							}
						}, 200L);

					}
				});

	}

	@Override
	protected void onSuccess(String result, int where) {
		
	}

	@Override
	protected void onFailure(String result, int where) {
	}

	@Override
	protected <T> void onSuccess(String result, int where, T m) {
		// Resets the refresh indicator on every response, whatever its code.
		mPtrListView.onRefreshComplete();
		switch (where) {
		case LIST:
			PaymentsResponse paymentsResponse = (PaymentsResponse) m;
			if (paymentsResponse != null) {
				// A pageMore of "0" disables pulling, so no further pages are requested; the rows
				// of this last page are still appended below.
				if ("0".equals(paymentsResponse.getPageMore())) {
					mPtrListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				mAdapter.addLists(paymentsResponse.getPaymentlist());
			}
			break;
		}

	}
}
