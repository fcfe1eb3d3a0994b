/*
 * Shows a paged list of the user's contacts (name, amount, phone) loaded through
 * XyreHouseApi.getMyRenmai. The field page holds the next page to request and maxPage holds the
 * server's last page number. Pulling down resets both and reloads from page 1, while pulling up
 * requests the next page. The response callback clears the rows on a first-page load, appends the
 * new rows to both the list and the adapter, and advances page from the server's pagenum.
 */
package com.calnovan.xinleju.business.apartment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.calnovan.xinleju.business.apartment.bean.MyRenmaiBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;

import java.util.ArrayList;

public class MyRenmaiActivity extends ApartmentBaseActivity {
	
	private AQuery aq;
	/**
	 * Next page number to request; starts at flushPage, which is 1.
	 */
	private int page = 1;
	private final int flushPage = 1;
	/**
	 * Mirrors the adapter's items, because drawItemView reads rows from this list by position, so
	 * both must get the same clears and appends.
	 */
	private ArrayList<MyRenmaiBean.FriendList> list;
	private CommonListAdapter<MyRenmaiBean.FriendList> adapter;
	private ListView listView;
	private PullToRefreshListView pulltorefreshlistview;
	/**
	 * Empty means the last page is not yet known, and the end-of-data check is skipped.
	 */
	private String maxPage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_renmain_layout);
		this.aq = new AQuery(this);
		initDisplay();
		initData();
	}
	
	private void initData(){
		BaseProtocol<MyRenmaiBean> baseProtocol = XyreHouseApi.getMyRenmai(Integer.toString(page));
		baseProtocol.callback(new AjaxCallback<MyRenmaiBean>(){

			@Override
			public void callback(String url, MyRenmaiBean object,
					AjaxStatus status) {
				// The refresh spinner is stopped on every response, including aborted or failed
				// ones.
				pulltorefreshlistview.onRefreshComplete();
				if(getAbort()) return;
				if(object != null && status.getCode() == 200){
					// A load of page 1 is a full refresh, so the old rows are dropped before the
					// new ones are appended.
					if(page == flushPage){
						list.clear();
						adapter.clearItems();
					}
					// With maxnum "3", page becomes 4 after page 3 is loaded; the next pull-up
					// then only shows the toast and appends nothing.
					if(!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)){
						int maxPagei = Integer.parseInt(maxPage);
						if(page > maxPagei) {
							ToastUtil.show(MyRenmaiActivity.this, "已加载全部");
							return;
						}
					}
					ArrayList<MyRenmaiBean.FriendList> friendList = object.data.friendlist;
					list.addAll(friendList);
					adapter.addItems(friendList);
					adapter.notifyDataSetChanged();
					String pageNum = object.data.pagenum;
					maxPage = object.data.maxnum;
					// Without a pagenum, page is left as it was, so the next pull-up asks for the
					// same page again.
					if(TextUtils.isEmpty(pageNum)) return;
					// page becomes the server's page plus one; a pagenum of "2" sets page to 3.
					page = Integer.parseInt(pageNum);
					++page;
				}
			}
			
		});
		baseProtocol.execute(aq, -1L);
	}
	
	private void initDisplay(){
		setLeftText(true);
		setCenter(true, "我的人脉");
		list = new ArrayList<MyRenmaiBean.FriendList>();
		this.pulltorefreshlistview = (PullToRefreshListView) aq.id(R.id.my_renmai_listview).getView();
		this.listView = pulltorefreshlistview.getRefreshableView();
		this.adapter = new CommonListAdapter<MyRenmaiBean.FriendList>(this,this.listView,R.layout.my_renmai_list_item,new CommonAdapterCallback<MyRenmaiBean.FriendList>(){

			@Override
			public String getId(MyRenmaiBean.FriendList itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, MyRenmaiBean.FriendList itemInfo, int position,
					View convertView, ViewGroup parent) {
				// The row is taken from list by position rather than from itemInfo.
				MyRenmaiBean.FriendList FriendList = list.get(position);
				aq.id(R.id.tv_name).text(FriendList.friendname);
				aq.id(R.id.tv_money).text("¥" +FriendList.friendmoney+"元");
				aq.id(R.id.tv_tel).text(FriendList.friendtel);
			}
		});
		this.listView.setAdapter(this.adapter);
		// BOTH turns on pull-down refresh and pull-up loading together.
		this.pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		this.pulltorefreshlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting maxPage as well keeps a stale last page from blocking the
						// fresh load.
						page = flushPage;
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
