/*
 * Shows one user's houses in a pull-to-refresh list, in one of two modes picked by the type
 * argument. With "0" it lists recommendations through a generic CommonListAdapter, and with any
 * other value it lists reservations through MyOrderHouseAdapter. onCreate reads tag and type from
 * the arguments that newInstance stored, and onCreateView then builds the list in initDispaly and
 * fetches the first page in initData. The page and maxPage fields are shared by the refresh
 * listeners, onHiddenChanged and the response callbacks: resets set them to 1 and empty, and each
 * successful response moves page past the page the server reports. Tapping a row opens a detail
 * screen for the matching backing item.
 */
package com.calnovan.xinleju.business.apartment.fragment;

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
import com.calnovan.xinleju.business.apartment.MyFriendsDetailActivity;
import com.calnovan.xinleju.business.apartment.adapter.MyOrderHouseAdapter;
import com.calnovan.xinleju.business.apartment.bean.MyRecommentNewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.MyReserve;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.business.apartment.tenement.UserManagerStatusActivity;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderHouseFragment extends Fragment {
	public String tag;
	private String type;// 0=推荐 其他 预定
	
	private AQuery aq;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private MyOrderHouseAdapter adapter; //预定
	private CommonListAdapter<MyRecommentNewHouseBean.RecommendList> newAdapter;
	private List<MyReserve.Reserve> list;
	
	/**
	 * Kept alongside newAdapter's items so the row click handler can look up a recommendation by
	 * position.
	 */
	private ArrayList<MyRecommentNewHouseBean.RecommendList> newList;

	/**
	 * Next page to request; starts at 1 and is advanced only by a successful response.
	 */
	private int page = 1;
	/**
	 * Last page number reported by the server, as text; empty means it is not yet known, so no
	 * end-of-list check is made.
	 */
	private String maxPage = "";

	public static final MyOrderHouseFragment newInstance(String type, String tag) {
		final MyOrderHouseFragment fragment = new MyOrderHouseFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getArguments().getString("tag");
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.my_recommend_fragment_layout,
				null);
		aq = new AQuery(getActivity(), view);
		page = 1;
		maxPage = "";
		initDispaly();
		initData();
		return view;
	}

	private void initData() {
		// Captured so the callback judges the page this request asked for, even if page changes
		// before the response arrives.
		final int requestedPage = page;
		if("0".equals(type)){ //推荐数据
			BaseProtocol<MyRecommentNewHouseBean> request = XyreHouseApi.getMyRecommendNewHouse(
					tag, Integer.toString(page));
			request.callback(new AjaxCallback<MyRecommentNewHouseBean>() {
				@Override
				public void callback(String url, MyRecommentNewHouseBean object,
						AjaxStatus status) {
					// Runs before the abort and null checks so the refresh indicator stops even
					// when the response is dropped.
					pullToRefreshListView.onRefreshComplete();
					if (getAbort() || null == object) {
						return;
					}
					if (status.getCode() == 200) {
						// A first-page response replaces the list instead of appending to it.
						if (requestedPage == 1) {
							newAdapter.clearItems();
							newList.clear();
						}
						// Example: after a reply with pagenum "2" and maxnum "3", page is 3 and
						// page 3 still loads; the reply after that sets page to 4, and the next
						// request for page 4 shows the all-loaded toast and keeps the list
						// unchanged.
						if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
							int m = Integer.parseInt(maxPage);
							if (requestedPage > m) {
								ToastUtil
										.show(getActivity(), "已加载全部");
								return;
							}
						}
						ArrayList<MyRecommentNewHouseBean.RecommendList> content = object.data.recommendlist;
						newList.addAll(content);
						newAdapter.addItems(content);
						newAdapter.notifyDataSetChanged();
						String pageNum2 = object.data.pagenum;
						maxPage = object.data.maxnum;
						if (!TextUtils.isEmpty(pageNum2)) {
							// The next request follows the server's own page number rather than a
							// local count; if pagenum is empty, page stays as it was.
							page = Integer.parseInt(pageNum2) + 1;
						}
					}
				}
			});
			request.execute(aq, -1L);
		}else{//预定数据
			BaseProtocol<MyReserve> request = XyreApartmentApi.getMyReserveList(type, tag,
					Integer.toString(page));
			request.callback(new AjaxCallback<MyReserve>() {
				@Override
				public void callback(String url, MyReserve object, AjaxStatus status) {
					pullToRefreshListView.onRefreshComplete();
					if (getAbort() || null == object) {
						return;
					}
					if (status.getCode() == 200) {
						if (requestedPage == 1) {
							list.clear();
						}
						// The server is still queried past the last page; the limit is only
						// applied once the reply comes back.
						if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
							int m = Integer.parseInt(maxPage);
							if (requestedPage > m) {
								ToastUtil
										.show(getActivity(), "已加载全部");
								return;
							}
						}
						ArrayList<MyReserve.Reserve> content = object.result.content;
						list.addAll(content);
						// adapter was built over this same list, so appending here and notifying
						// is enough to show the new rows.
						adapter.notifyDataSetChanged();
						String pageNum2 = object.result.pageNum;
						maxPage = object.result.maxPage;
						if (!TextUtils.isEmpty(pageNum2)) {
							page = Integer.parseInt(pageNum2) + 1;
						}
					}
				}
			});
			request.execute(aq, -1L);
		}
	}

	private void initDispaly() {
		list = new ArrayList<MyReserve.Reserve>();
		newList = new ArrayList<MyRecommentNewHouseBean.RecommendList>();
		pullToRefreshListView = (PullToRefreshListView) aq.id(R.id.my_recommend_listview).getView();
		listView = pullToRefreshListView.getRefreshableView();
		if("0".equals(type)){
			// getId returns null for every item, and drawItemView fills the four text fields of
			// each recommendation row.
			newAdapter = new CommonListAdapter<MyRecommentNewHouseBean.RecommendList>(getActivity(), listView, 
					R.layout.myrecommendnew_list_item, new CommonAdapterCallback<MyRecommentNewHouseBean.RecommendList>() {

						@Override
						public String getId(MyRecommentNewHouseBean.RecommendList itemInfo) {
							return null;
						}

						@Override
						public void drawItemView(AQuery aq, MyRecommentNewHouseBean.RecommendList itemInfo,
								int position, View convertView, ViewGroup parent) {
							aq.id(R.id.tv_name).text(itemInfo.recomname);
							aq.id(R.id.tv_housename).text(itemInfo.housename);
							aq.id(R.id.tv_tel).text(itemInfo.recomtel);
							// recomtime must be a decimal count of epoch milliseconds;
							// Long.parseLong throws on any other text.
							aq.id(R.id.tv_time).text(DateUtil.dateToStr(new Date(Long.parseLong(itemInfo.recomtime))));
						}
			});
			listView.setAdapter(newAdapter);
		}else{
			adapter = new MyOrderHouseAdapter(getActivity(),type, list);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				if("0".equals(type)){
					intent.setClass(getActivity(), MyFriendsDetailActivity.class);
					// The click position is one past the list index used here, so the first data
					// row reads element 0.
					intent.putExtra("bean", newList.get(arg2 -1));
					startActivity(intent);
				}else{
					intent.setClass(getActivity(), UserManagerStatusActivity.class);
					intent.putExtra("bean", list.get(arg2 -1));
					intent.putExtra("type", type);
					intent.putExtra("tag", "reserve");
					// Started from the host activity with request code 100, so the result is
					// delivered to the activity rather than to this fragment.
					getActivity().startActivityForResult(intent,100);
				}
			}
		});
		// BOTH enables pull-down to restart from page 1 and pull-up to load the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				maxPage = "";
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again, the list reloads from page 1 with the page limit
		// cleared.
		if (!hidden) {
			page = 1;
			maxPage = "";
			initData();
		}
	}

	
}
