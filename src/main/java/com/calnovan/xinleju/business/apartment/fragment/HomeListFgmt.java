/*
 * Shows a paged list of property audit entries for the type and status passed as arguments, and
 * opens HomeExamineAct for a tapped entry. onCreateView resets paging. initDisplay then builds the
 * list, adapter and listeners, and initData requests the current page. The response callback
 * appends to the shared list and moves page on from the server's pageNum. Pulling down, or an OK
 * result from the examine screen, resets page and maxPage and reloads from page 1, while pulling
 * up requests the next page.
 */
package com.calnovan.xinleju.business.apartment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.HomeExamineAct;
import com.calnovan.xinleju.business.apartment.adapter.HLFAdapter;
import com.calnovan.xinleju.business.apartment.bean.PropertyAuditList;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.ArrayList;

public class HomeListFgmt extends Fragment {

	/**
	 * Arguments read in onCreate; both go to the adapter, and type also goes to the examine
	 * screen.
	 */
	private String type;
	private String status;

	private ArrayList<PropertyAuditList.PropertyAudit> list;
	private HLFAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listview;
	private AQuery aq;

	/**
	 * Next 1-based page to request, set to the server's pageNum plus one after each successful
	 * load; maxPage stays empty until a response fills it, which turns off the end-of-list check.
	 */
	private int page = 1;
	private String maxPage = "";

	public static final HomeListFgmt newInstance(String type, String status) {
		HomeListFgmt mf = new HomeListFgmt();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("status", status);
		mf.setArguments(bundle);
		return mf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
		status = getArguments().getString("status");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.user_manager_childlist_layout,
				null);
		aq = new AQuery(getActivity(), view);
		page = 1;
		maxPage = "";
		initDisplay();
		initData();
		return view;
	}

	private void initData() {
		final WeiXinLoadingDialog dialog = WeiXinLoadingDialog
				.show(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		// Captured so the callback judges the page this request asked for, even if page changes
		// before the response arrives.
		final int requestedPage = page;
		BaseProtocol<PropertyAuditList> request = XyreApartmentApi
				.getPropertyAuditList(type, status, Integer.toString(page));
		request.callback(new AjaxCallback<PropertyAuditList>() {
			@Override
			public void callback(String url, PropertyAuditList object,
					AjaxStatus status) {
				// Runs before the abort check so the refresh indicator and the dialog are
				// dismissed on every outcome.
				pullToRefreshListView.onRefreshComplete();
				dialog.cancel();
				if (this.getAbort()) {
					return;
				}
				if (object != null && status.getCode() == 200) {
					// A first-page load replaces the list instead of appending to it.
					if (requestedPage == 1)
						list.clear();
					// Example: with maxPage "3", a request for page 4 shows the all-loaded toast
					// and adds nothing; a page-1 load after a reset always passes, because maxPage
					// was cleared.
					if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
						int m = Integer.parseInt(maxPage);
						if (requestedPage > m) {
							ToastUtil.show(getActivity(), "已加载全部");
							return;
						}
					}
					ArrayList<PropertyAuditList.PropertyAudit> content = object.result.content;
					list.addAll(content);
					adapter.notifyDataSetChanged();
					String pageNum = object.result.pageNum;
					maxPage = object.result.maxPage;
					if (!TextUtils.isEmpty(pageNum)) {
						// E.g. pageNum "2" makes the next pull-up request page 3.
						page = Integer.parseInt(pageNum) + 1;
					}

				}
			}
		});
		request.execute(aq, -1L);
	}

	private void initDisplay() {
		list = new ArrayList<PropertyAuditList.PropertyAudit>();
		pullToRefreshListView = (PullToRefreshListView) aq.id(
				R.id.user_manager_listview).getView();
		listview = pullToRefreshListView.getRefreshableView();
		// BOTH turns on pull-down, which restarts at page 1, and pull-up, which loads the next
		// page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new HLFAdapter(getActivity(), list, type, status);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						HomeExamineAct.class);
				// The click position counts the pull-to-refresh header row, so one is subtracted
				// to index list.
				intent.putExtra("bean", list.get(position - 1));
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}
		});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code qualifies; only an OK result triggers a reload from page 1.
		if (resultCode == Activity.RESULT_OK) {
			page = 1;
			maxPage = "";
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
