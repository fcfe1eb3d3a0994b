/*
 * Shows one pull-to-refresh page of owner records for a given type and status, loaded from
 * XyreApartmentApi one page at a time. The type and status come from the arguments set by
 * newInstance. initData sends a request for the current page, and its callback clears the list on
 * page-1 replies, appends the content and moves page on from the server's pageNum. Pulling down,
 * or getting RESULT_OK for request 100, resets page and maxPage and reloads from page 1. A
 * generation counter drops replies to requests made before the latest page-1 load.
 */
package com.calnovan.xinleju.business.apartment.tenement;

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
import com.calnovan.xinleju.business.apartment.adapter.UserManagerListAdapter;
import com.calnovan.xinleju.business.apartment.bean.UserManager;
import com.calnovan.xinleju.business.apartment.bean.UserManagerList;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 业主管理>业主列表Fragment
 * 
 */
public class UserManagerChildListFragment extends Fragment {
	private PullToRefreshListView userManagerListview;
	private ListView listview;
	private UserManagerListAdapter adapter;
	private List<UserManager> list;
	private AQuery aq;
	private String type;
	private String status;
	/**
	 * Next page to request, starting at 1; it is advanced only from the server's reply.
	 */
	private int page = 1;
	/**
	 * Last page number as reported by the server; empty means not yet known, which turns off the
	 * end-of-list check.
	 */
	private String maxPage = "";
	// Bumped by every page-1 load so replies to earlier requests can be told apart.
	private int loadGeneration = 0;

	public static final UserManagerChildListFragment newInstance(String type, String status) {

		UserManagerChildListFragment fragment = new UserManagerChildListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("status", status);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
		status = getArguments().getString("status");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_manager_childlist_layout, null);
		aq = new AQuery(getActivity(), view);
		// The view can be recreated, for example by the pager, so paging restarts from page 1 with
		// an empty, newly built list.
		page = 1;
		maxPage = "";
		initDisplay();
		initData();
		return view;
	}

	private void initData() {
		final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(getActivity());
		loadingDialog.setCanceledOnTouchOutside(true);
		// The page and generation are captured now, because the fields may change before the reply
		// arrives.
		final int requestedPage = page;
		// Example: the first load is generation 1; pulling up for page 2 also uses 1; a pull-down
		// then makes it 2, so a late page-2 reply tagged 1 is dropped.
		final int generation = requestedPage == 1 ? ++loadGeneration : loadGeneration;
		// 业主列表
		BaseProtocol<UserManagerList> request = XyreApartmentApi.getUserManagerList(type, status, Integer.toString(page));
		request.callback(new AjaxCallback<UserManagerList>() {
			@Override
			public void callback(String url, UserManagerList object, AjaxStatus status) {
				// The refresh indicator and dialog are stopped before any early return, so a
				// failed or dropped reply does not leave them spinning.
				userManagerListview.onRefreshComplete();
				loadingDialog.cancel();
				if (getAbort() || object == null || status.getCode() != 200) {
					return;
				}
				// A reply to a request made before the latest page-1 load is dropped.
				if (generation != loadGeneration) {
					return;
				}
				// Only page-1 replies replace the list; later pages append to it.
				if (requestedPage == 1) {
					list.clear();
				}

				// 判断是否已经加在全部
				if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
					// Compares with the maxPage kept from the previous reply; with maxPage "3", a
					// reply for page 4 shows the toast and adds nothing.
					int maxPageNum = Integer.parseInt(maxPage);
					if (requestedPage > maxPageNum) {
						ToastUtil.show(getActivity(), "已加载全部");
						return;
					}
				}

				ArrayList<UserManager> content = object.result.content;
				list.addAll(content);
				adapter.notifyDataSetChanged();
				String pageNum2 = object.result.pageNum;
				// Example: a reply with pageNum "2" sets page to 3 for the next pull-up; if
				// pageNum is empty, page stays the same.
				maxPage = object.result.maxPage;
				if (!TextUtils.isEmpty(pageNum2)) {
					page = Integer.parseInt(pageNum2) + 1;
				}
			}

		});
		request.execute(aq, -1L);
	}

	private void initDisplay() {
		list = new ArrayList<UserManager>();
		userManagerListview = (PullToRefreshListView) aq.id(R.id.user_manager_listview).getView();
		listview = userManagerListview.getRefreshableView();
		// The adapter is given this same list, so clearing it and calling addAll followed by
		// notifyDataSetChanged refresh the rows.
		adapter = new UserManagerListAdapter(getActivity(), list, type, status);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position counts the pull-to-refresh header, hence the offset
				Intent intent = new Intent(getActivity(), UserManagerStatusActivity.class);
				intent.putExtra("bean", list.get(position - 1));
				intent.putExtra("type", type);
				intent.putExtra("tag", "manager");
				// Started through the activity, so the result goes to the activity and is passed
				// down through the fragment onActivityResult overrides to this one's check for
				// request 100.
				getActivity().startActivityForResult(intent, 100);
			}
		});
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		userManagerListview.setMode(PullToRefreshBase.Mode.BOTH);
		userManagerListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				maxPage = "";
				initData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests whatever page the last successful reply set.
				initData();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the status screen triggers a full reload from page 1.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			page = 1;
			maxPage = "";
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
