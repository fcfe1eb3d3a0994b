/*
 * Pull-to-refresh list of cash-withdrawal records, filtered by the tag argument that is passed to
 * withdrawCashList. initData fetches the page held in page. Pulling down resets paging and reloads
 * from page 1, and pulling up fetches the next page. The reply callback updates page and maxPage,
 * so each request follows the server's page numbers. Records are kept both in list and in the
 * adapter, and drawItemView reads them from list by position, so both are cleared and filled
 * together.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.WidthCashBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentWalletApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.ArrayList;
import java.util.Date;

public class WithdrawCashChildFragment extends Fragment {
	private AQuery aq;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private CommonListAdapter<WidthCashBean.WithdrawRecordList> adapter;
	private ArrayList<WidthCashBean.WithdrawRecordList> list;
	/**
	 * Next page to request, starting at 1. Each successful reply with a current page number sets
	 * it to that number plus one.
	 */
	private int page = 1;
	/**
	 * Page count from the last reply. Empty means it is not known yet, and the all-loaded check is
	 * then skipped.
	 */
	private String maxPage = "";
	private String tag;

	/**
	 * The tag travels in the arguments Bundle, so onCreate can read it again when the fragment is
	 * re-created.
	 */
	public static final WithdrawCashChildFragment newInstance(String tag) {
		WithdrawCashChildFragment withdrawCashChildFragment = new WithdrawCashChildFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		withdrawCashChildFragment.setArguments(bundle);
		return withdrawCashChildFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getArguments().getString("tag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.user_manager_childlist_layout, null);
		aq = new AQuery(getActivity(), view);
		initDisplay();
		initData();
		return view;
	}

	private void initData() {
		final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog
				.show(getActivity());
		loadingDialog.setCanceledOnTouchOutside(true);
		BaseProtocol<WidthCashBean> request = XyreApartmentWalletApi
				.withdrawCashList(page + "", tag);
		request.callback(new AjaxCallback<WidthCashBean>() {
			@Override
			public void callback(String url, WidthCashBean object,
					AjaxStatus status) {
				loadingDialog.cancel();
				pullToRefreshListView.onRefreshComplete();
				if (getAbort())
					return;
				if (object == null)
					return;
				if (status.getCode() == 200) {
					// Page 1 replaces what is shown, which is how a pull-down reload drops the old
					// rows.
					if (page == 1) {
						list.clear();
						adapter.clearItems();
					}
					// Example: with maxPage "3" and page 4, the all-loaded toast is shown and
					// nothing is added. An empty maxPage skips the check.
					if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
						int m = Integer.parseInt(maxPage);
						if (page > m) {
							ToastUtil.show(getActivity(), "已加载全部");
							return;
						}
					}
					list.addAll(object.data.withdrawRecordList);
					adapter.addItems(object.data.withdrawRecordList);
					adapter.notifyDataSetChanged();
					String pageNum2 = object.data.currentPageNum;
					maxPage = object.data.maxPageNum;
					// Example: a reply with currentPageNum "2" sets page to 3. If the value is
					// empty, page is left unchanged and the next pull-up asks for the same page
					// again.
					if (!TextUtils.isEmpty(pageNum2)) {
						page = Integer.parseInt(pageNum2) + 1;
					}
				}
			}
		});
		request.execute(aq, -1L);

	}

	private void initDisplay() {
		list = new ArrayList<WidthCashBean.WithdrawRecordList>();
		pullToRefreshListView = (PullToRefreshListView) aq.id(
				R.id.user_manager_listview).getView();
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new CommonListAdapter<WidthCashBean.WithdrawRecordList>(
				getActivity(), listView, R.layout.wallet_withdraw_list_item,
				new CommonAdapterCallback<WidthCashBean.WithdrawRecordList>() {

					@Override
					public String getId(
							WidthCashBean.WithdrawRecordList itemInfo) {
						// Returns null for every item, so the adapter gets no id from this
						// callback.
						return null;
					}

					@Override
					public void drawItemView(
							AQuery aq,
							WidthCashBean.WithdrawRecordList itemInfo,
							int position, View convertView, ViewGroup parent) {
						// Reads from list rather than from itemInfo, so list must hold the same
						// rows in the same order as the adapter.
						WidthCashBean.WithdrawRecordList withdraw = list
								.get(position);
						aq.id(R.id.tv_name).text(withdraw.statusDes);
						String cmttime = withdraw.withdrawDate;
						if (!TextUtils.isEmpty(cmttime)) {
							// withdrawDate is parsed as a millisecond timestamp held in a string.
							// An empty value leaves tv_time unset here.
							long time = Long.parseLong(cmttime);
							String dateToStr = DateUtil.dateToStr(new Date(
									time));
							aq.id(R.id.tv_time).text(dateToStr);
						}
						aq.id(R.id.tv_money)
								.text(withdraw.withdrawAmount + "元");
					}

				});
		listView.setAdapter(adapter);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// maxPage is cleared as well, so the all-loaded check is skipped and page
						// 1 always loads.
						page = 1;
						maxPage = "";
						initData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData();
					}
				});

	}

}
