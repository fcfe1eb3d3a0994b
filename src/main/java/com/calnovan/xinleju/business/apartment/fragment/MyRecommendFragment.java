/*
 * Lists the recommended properties for the tag passed to newInstance in a pull-to-refresh list,
 * loading one page per request from XyreApartmentApi. onCreateView builds the list and adapter in
 * initDispaly, then initData fetches page 1. Pulling down restarts from page 1 with the page limit
 * cleared, while pulling up asks for the next page. Responses append into list, which
 * MyRecommendAdapter shares, and move page and maxPage forward from the server's reply.
 */
package com.calnovan.xinleju.business.apartment.fragment;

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
import com.calnovan.xinleju.business.apartment.adapter.MyRecommendAdapter;
import com.calnovan.xinleju.business.apartment.bean.MyRecommendProperties;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRecommendFragment extends Fragment {
	public String tag;

	private AQuery aq;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private MyRecommendAdapter adapter;
	private List<MyRecommendProperties.RecommendProperties> list;

	private int page = 1;
	private String maxPage = "";

	public static final MyRecommendFragment newInstance(String tag) {
		final MyRecommendFragment myRecommendFragment = new MyRecommendFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		myRecommendFragment.setArguments(bundle);
		return myRecommendFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getArguments().getString("tag");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.my_recommend_fragment_layout,
				null);
		aq = new AQuery(getActivity(), view);
		// Only page is reset here; maxPage keeps any value it already held.
		page = 1;
		initDispaly();
		initData();
		return view;
	}

	private void initData() {
		BaseProtocol<MyRecommendProperties> request = XyreApartmentApi.getMyRecommendPropertiesList(
				tag, Integer.toString(page));
		request.callback(new AjaxCallback<MyRecommendProperties>() {
			@Override
			public void callback(String url, MyRecommendProperties object,
					AjaxStatus status) {
				// Runs before the abort and null checks so the refresh indicator stops even when
				// the response is dropped.
				pullToRefreshListView.onRefreshComplete();
				if (getAbort() || null == object) {
					return;
				}
				if (status.getCode() == 200) {
					// Reads the page field at response time, not a value captured at request time,
					// so a reply clears the list only if page is still 1 when it arrives.
					if (page == 1) {
						list.clear();
					}
					// Example: with maxPage "2" and page 3, the all-loaded toast is shown and
					// nothing is appended.
					if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
						int m = Integer.parseInt(maxPage);
						if (page > m) {
							ToastUtil
									.show(getActivity(), "已加载全部");
							return;
						}
					}
					ArrayList<MyRecommendProperties.RecommendProperties> content = object.result.content;
					list.addAll(content);
					adapter.notifyDataSetChanged();
					String pageNum2 = object.result.pageNum;
					maxPage = object.result.maxPage;
					if (!TextUtils.isEmpty(pageNum2)) {
						// A reply with pageNum "1" sets page to 2; if pageNum is empty, page stays
						// as it was.
						page = Integer.parseInt(pageNum2) + 1;
					}
				}
			}
		});
		request.execute(aq, -1L);
	}

	private void initDispaly() {
		list = new ArrayList<MyRecommendProperties.RecommendProperties>();
		pullToRefreshListView = (PullToRefreshListView) aq.id(R.id.my_recommend_listview).getView();
		// The adapter wraps this same list, so appending to list and calling notifyDataSetChanged
		// updates the rows.
		adapter = new MyRecommendAdapter(getActivity(),tag, list);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing maxPage makes the first-page reply skip the end-of-list check.
				page = 1;
				maxPage = "";
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests whatever page the last reply pointed to, without resetting anything.
				initData();
			}
		});

	}

}
