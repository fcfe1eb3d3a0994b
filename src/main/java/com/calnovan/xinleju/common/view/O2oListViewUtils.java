/*
 * Runs a paged pull-to-refresh list on one shared request. It finds the list, the loading dialog
 * and the empty image in a content view, turns list offsets into page numbers, and feeds each
 * response through the Callback into the inner adapter. Callers chain the setters, then call
 * initDisplay, which creates the AQuery, views and adapter, and only then initData, because its
 * response handler and getData use what initDisplay created. Pulls and the retry button go through
 * getData, and every response goes through the handler into showList. The cache helpers map a
 * whole-list index onto the page that holds it.
 */
package com.calnovan.xinleju.common.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.common.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the row type and ProtReponse the response type of the request; the Callback turns one
 * response into a list of rows.
 */
public class O2oListViewUtils<T, ProtReponse> {
	private static final String TAG = O2oListViewUtils.class.getSimpleName();

	/**
	 * Default page size; every index helper falls back to it when mPageSize is zero or negative,
	 * so their divisions never divide by zero.
	 */
	public final static int PAGE_SIZE = 10;
	int mPageSize = PAGE_SIZE;

	Activity mActivity;
	Fragment mFragment;

	View mContentView;

	Callback<T, ProtReponse> mCallback;
	int mItemLayoutId;
	BaseProtocol<ProtReponse> mRequest;
	AjaxCallback<ProtReponse> mRequestCallback;
	AQuery aq;

	private ImageView noDataView;
	/**
	 * Row that was at the top when a first-page load started, or null for later pages;
	 * getUpdateCount looks for it in new data.
	 */
	T mFirstItem;
	List<View> mHeaderList;
	/**
	 * Cache age passed to the request; -1 or any value up to 0 counts as caching off in initData
	 * and the response handler.
	 */
	long mCacheTime;
	Mode mMode;
	/**
	 * When set, the list pulls only from the end and is fully disabled, not pull-down only, once
	 * the last page arrives.
	 */
	boolean bPullEnd;
	/**
	 * One-shot flag: the next successful response clears the list whatever the page checks say,
	 * then the flag is reset.
	 */
	boolean bCleanList;
	/**
	 * Stops initData from showing the cache or starting the first load; the caller must then call
	 * getData or reloadFirstPage.
	 */
	boolean bWaitGetData;

	public O2oListViewUtils(Activity activity, Fragment fragment, View contentView, int itemLayoutId,
			BaseProtocol<ProtReponse> request, Callback<T, ProtReponse> callback) {
		this.mActivity = activity;
		this.mFragment = fragment;
		this.mContentView = contentView;
		this.mCallback = callback;
		this.mItemLayoutId = itemLayoutId;
		this.mRequest = (XyreO2oApi) request;
		this.mPageSize = PAGE_SIZE;
		this.mFirstItem = null;
		this.mHeaderList = new ArrayList<View>();
		this.mCacheTime = -1;
		this.mMode = PullToRefreshBase.Mode.BOTH;
		this.bPullEnd = false;
		this.bCleanList = false;
		this.bWaitGetData = false;
	}

	/**
	 * 添加顶部控件
	 * 
	 * @param headerView
	 * @return
	 */
	public O2oListViewUtils addListHeader(View headerView) {
		if (headerView != null) {
			mHeaderList.add(headerView);
		}
		return this;
	}

	/**
	 * 设置缓存时间
	 * 
	 * @param cacheTime
	 * @return
	 */
	public O2oListViewUtils cacheTime(long cacheTime) {
		this.mCacheTime = cacheTime;
		return this;
	}

	/**
	 * 上拉/下拉模式
	 * 
	 * @param mode
	 * @return
	 */
	public O2oListViewUtils mode(Mode mode) {
		this.mMode = mode;
		if (mListView != null) {
			mListView.setMode(mMode);
		}
		return this;
	}

	/**
	 * 是否只有上拉刷新功能
	 * 
	 * @param pullEnd
	 * @return
	 */
	public O2oListViewUtils setPullEnd(boolean pullEnd) {
		this.bPullEnd = pullEnd;
		// Passing false only clears the flag and leaves the current mode as it is.
		if (this.bPullEnd) {
			this.mode(Mode.PULL_FROM_END);
		}
		return this;
	}

	/**
	 * 设置请求
	 * 
	 * @param request
	 * @return
	 */
	public O2oListViewUtils setRequest(BaseProtocol<ProtReponse> request) {
		this.mRequest = request;
		// The current response handler is attached to the new request; before initData it is still
		// null, and initData attaches it then.
		this.mRequest.callback(this.mRequestCallback);
		return this;
	}

	/**
	 * 不在初始化时自动获取数据 
	 * @return
	 */
	public O2oListViewUtils setWaitGetData() {
		this.bWaitGetData = true;
		return this;
	}

	/**
	 * 设置每页大小
	 * 
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		// getData and the cache index helpers both page by this value, so changing it alters how
		// list indexes map to pages.
		this.mPageSize = pageSize;
	}

	/**
	 * 获取每页大小
	 * 
	 * @return
	 */
	public int getPageSize() {
		return this.mPageSize;
	}

	/**
	 * 获取请求
	 * 
	 * @return
	 */
	public BaseProtocol<ProtReponse> getRequest() {
		return this.mRequest;
	}

	/**
	 * 获取回调函数
	 * 
	 * @return
	 */
	public Callback<T, ProtReponse> getCallback() {
		return mCallback;
	}

	/**
	 * 获取ListView
	 * 
	 * @return
	 */
	public PullToRefreshListView getListView() {
		return mListView;
	}

	/**
	 * 获取LoadingDialog
	 * 
	 * @return
	 */
	public LoadingDialog getLoadingDialog() {
		return mLoadingDialog;
	}

	/**
	 * 获取Adapter
	 * 
	 * @return
	 */
	public CommonListViewAdapter<T> getAdapter() {
		return mAdapter;
	}

	/**
	 * 获取顶部控件
	 * 
	 * @return
	 */
	public List<View> getHeaderList() {
		return this.mHeaderList;
	}

	/**
	 * 获取列表第一个元素
	 * 
	 * @return
	 */
	public T getFirstItem() {
		return this.mFirstItem;
	}

	PullToRefreshListView mListView;
	LoadingDialog mLoadingDialog;
	CommonListViewAdapter<T> mAdapter;

	/**
	 * 初始化界面
	 */
	public void initDisplay() {
		// AQuery is bound to the content view so the ids below are looked up inside it; getData
		// later runs requests through this same instance.
		aq = new AQuery(mActivity, mContentView);

		mListView = (PullToRefreshListView) aq.id(R.id.common_ptrlistview).getView();
		mLoadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		noDataView = (ImageView) aq.id(R.id.list_empty_img).getView();
		
		mAdapter = new CommonListViewAdapter<T>(mActivity, mListView.getRefreshableView(), mItemLayoutId, mCallback);

		// 头部
		if (mHeaderList.size() > 0) {
			for (View item : mHeaderList) {
				mListView.getRefreshableView().addHeaderView(item);
			}
		}

		mListView.setAdapter(mAdapter);
		mListView.setMode(this.mMode); // BOTH, PULL_FROM_START, PULL_FROM_END

		// Item click: position is shifted by the header views
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<T> list = mAdapter.getList();
				// A click on a header row gives a negative index; getItem then returns null, so
				// itemClick gets that index and a null item.
				int idx = position - mListView.getRefreshableView().getHeaderViewsCount();
				mCallback.itemClick(idx, mAdapter.getItem(idx));
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads page 1 with expire -1, whatever mCacheTime is; the
				// response handler decides whether the old rows are cleared.
				getData(0, mPageSize, -1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// After the last page no request is made; onRefreshComplete is posted so it
					// runs after this listener returns.
					if (mAdapter.isComplete()) {
						mListView.post(new Runnable() {
							public void run() {
								mListView.onRefreshComplete();
							}
						});
						CommonUtil.toast(Toast.LENGTH_SHORT, "已到达最后一页!");
					} else {
						// The offset is the number of rows already shown: 10 rows with page size
						// 10 makes getData ask for page 2.
						getData(mAdapter.getCount(), mPageSize, mCacheTime);
					}
			}
		});
	}
	
	/**
	 * Empty hook called with each successful response before the list is updated; a subclass can
	 * override it.
	 */
	public void callbackResult(ProtReponse result){
		
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		mRequestCallback = new AjaxCallback<ProtReponse>() {
			@Override
			public void callback(String url, ProtReponse object, AjaxStatus status) {
				// The response is logged as JSON only in AQuery debug mode.
				if (AQUtility.isDebug()) {
					Gson gson = new Gson();
					Log.i("ProtReponse", "callback return from " + status.getSource() + ".\n" + gson.toJson(object));
				}
				
				// The Callback hears about every response, failed ones included, before the status
				// is checked.
				mCallback.getListDataFinished(url, object, status);
				mListView.onRefreshComplete();
				// On any status other than 200 the rows stay, and the loading dialog offers a
				// retry that reloads page 1 with the configured cache time.
				if (status.getCode() != 200) {
					if (mLoadingDialog != null) {
						mLoadingDialog.fail(new LoadingDialog.ClickListener() {
							@Override
							public void onClick() {
								getData(0, mPageSize, mCacheTime);
							}
						});
					}
				} else {
					callbackResult(object);
					if (mLoadingDialog != null) {
						mLoadingDialog.cancel();
					}

					// If the fragment has been detached, the response is dropped before any view
					// is touched.
					if(mFragment!=null && mFragment.getActivity() == null){
						return;
					}
					
					O2oListHeader header = mCallback.getListHeader(object);
					boolean bClean = false;
					// A response counts as the first page when the URL contains "page_num=1", not
					// followed by a digit, past position 0 or the header says page 1. The list is cleared only if it already
					// has rows and caching is off or the new first item's id differs from the
					// current top row.
					if (mRequest.getNetworkUrl().matches("(?s).+page_num=1(?!\\d).*") || header.page_num == 1) {
						if (mAdapter.getCount() > 0) {
							if (mCacheTime <= 0 || !firstItemEqual(object, mAdapter.getItem(0))) {
								bClean = true;
							}
						}
					}
					// Set by initData or reloadFirstPage, this forces one clear and is then reset.
					if (bCleanList) {
						bCleanList = false;
						bClean = true;
					}
					showList(object, bClean);
				}
			}
		};

		mRequest.callback(mRequestCallback);

		if (!bWaitGetData) {
			// Any cached response is shown at once, without clearing.
			ProtReponse result = this.mRequest.getCacheResult(0);
			if (!isNull(result)) {
				showList(result, false);
			}

			// With caching off or the cache stale, page 1 is fetched again; bCleanList makes it
			// replace the cached rows shown above instead of being appended.
			if (mCacheTime <= 0 || mRequest.isCacheExpired(mCacheTime)) {
				bCleanList = true;
				getData(0, mPageSize, mCacheTime);
				if (mLoadingDialog != null) {
					mLoadingDialog.show();
				}
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void clearCache() {
		// Walks pages 1 to 19, passing -1 to setCacheExpired for each cached page and stopping at
		// the first page with no cached result.
		for (int page = 1; page < 20; ++page) {
			XyreO2oApi api = ((XyreO2oApi<ProtReponse>) this.mRequest);
			((XyreO2oApi<ProtReponse>) this.mRequest).addRange(this.mRequest, page, PAGE_SIZE);
			if (this.mRequest.getCacheResult(0) == null) {
				break;
			} else {
				this.mRequest.setCacheExpired(-1);
			}
		}
	}

	/**
	 * Empties only the adapter; the request and its cache are left as they are.
	 */
	public void clearListView() {
		mAdapter.clearItems();
		mAdapter.notifyDataSetChanged();
	}

	public void reloadFirstPage() {
		// The response will replace all rows; expire -1 is passed, as on pull-down.
		bCleanList = true;
		getData(0, mPageSize, -1);
	}

	/**
	 * 获取数据
	 * 
	 * @param offset
	 * @param limit
	 * @param expire
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void getData(int offset, int limit, long expire) {
		// Calls made while the request is unfinished are ignored, so a pull during a load starts
		// nothing new.
		if (this.mRequest.getFinished()) {
			mCallback.getListDataStart(offset, limit);
			// At offset 0 the current top row is kept for comparison; on an empty list getItem(0)
			// gives null.
			if (offset == 0) {
				mFirstItem = mAdapter.getItem(0);
			} else {
				mFirstItem = null;
			}
			XyreO2oApi api = ((XyreO2oApi<ProtReponse>) this.mRequest);
			// Rounds up to a whole page and counts from 1: offset 0 with limit 10 gives (0+9)/10+1
			// = 1, offset 10 gives 2, and offset 15 gives (24)/10+1 = 3.
			int page = (offset + limit - 1) / limit + 1;
			((XyreO2oApi<ProtReponse>) this.mRequest).addRange(this.mRequest, page, limit);
			this.mRequest.execute(aq, expire);
		}
	}

	/**
	 * 获取距离List第一个元素的位置，-1表示没找到
	 * 
	 * @param array
	 * @return
	 */
	private int getUpdateCount(List<T> array) {
		// Returns the index of mFirstItem in the new data, 0 when mFirstItem is null, mPageSize
		// when non-empty data lacks it, and -1 for empty data.
		int count = 0;
		for (T item : array) {
			if (mFirstItem == null || equal(item, mFirstItem)) {
				return count;
			} else {
				++count;
			}
		}

		if (count > 0) {
			count = mPageSize;
		} else {
			count = -1;
		}

		return count;
	}

	private void showList(ProtReponse result, boolean bClean) {
		// The empty image is shown first and hidden only once rows are added, so a null header or
		// an empty first page leaves it visible.
		noDataView.setVisibility(View.VISIBLE);
		
		if (!isNull(result)) {
			if (bClean) {
				mAdapter.clearItems();
				// Clearing also resets the complete flag, so pull-up can load more again.
				mAdapter.setComplete(false);
			}

			// An empty first page adds nothing; the adapter is notified only if rows were just
			// cleared.
			if (totalZero(result)) {
				if (bClean) {
					mAdapter.notifyDataSetChanged();
				}
			} else {
				O2oListHeader header = mCallback.getListHeader(result);

				List<T> array = mCallback.getListData(result);
				mAdapter.addItems(array);
				mAdapter.notifyDataSetChanged();
				
				// The pull mode follows has_more and overrides any mode set earlier: BOTH while
				// more pages exist, then pull-down only, or DISABLED when bPullEnd is set.
				if (!header.has_more) {
					mAdapter.setComplete();
					if (this.bPullEnd) {
						this.mMode = Mode.DISABLED;
					} else {
						this.mMode = Mode.PULL_FROM_START;
					}
				} else {
					this.mMode = Mode.BOTH;
				}
				mListView.setMode(this.mMode);
				
				noDataView.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * 数据为空
	 * 
	 * @param result
	 * @return
	 */
	public boolean isNull(ProtReponse result) {
		// A response counts as empty when the Callback gives no header for it; initData and
		// showList skip such responses.
		O2oListHeader header = mCallback.getListHeader(result);
		return header == null;
	}
	
	/**
	 * 总数为0
	 * 
	 * @param result
	 * @return
	 */
	public boolean totalZero(ProtReponse result) {
		boolean ret = false;
		O2oListHeader header = mCallback.getListHeader(result);
		// Only a header with page_num of 1 or lower counts, so an empty later page is not treated
		// as a zero total.
		if (header != null && header.page_num <= 1) {
			List<T> array = mCallback.getListData(result);
			if (array == null || array.size() == 0) {
				ret = true;
			}
		}
		return ret;
	}

	public boolean equal(T src, T dest) {
		// Ids are compared ignoring case; getId must return non-null for src.
		return mCallback.getId(src).equalsIgnoreCase(mCallback.getId(dest));
	}

	public boolean firstItemEqual(ProtReponse result, T dest) {
		boolean ret = false;
		List<T> array = mCallback.getListData(result);
		// False when the response holds no rows.
		if (array != null && array.size() > 0) {
			ret = equal(array.get(0), dest);
		}
		return ret;
	}

	/**
	 * 接口
	 */
	public interface Item<T> {
		/**
		 * 
		 * @param item
		 * @return 是否修改了item
		 */
		boolean modify(T item);
	}

	/**
	 * refreshItemViewByPos passes the row view, which is null when the row is off screen.
	 */
	public interface ItemView<T> {
		/**
		 * 
		 * @param item
		 * @param view
		 */
		void draw(T item, View view);
	}

	/**
	 * 修改缓存中某一项
	 * 
	 * @param idx
	 *            在整个列表中的位置
	 * @param item
	 */
	public boolean modifyCacheItem(int idx, Item<T> item) {
		boolean ret = false;

		if (item != null) {
			if (mPageSize <= 0) {
				mPageSize = PAGE_SIZE;
			}
			// pos is the index within the page: idx 23 with page size 10 gives row 3 of the page
			// that getCacheResult looks up.
			int pos = idx % mPageSize;

			ProtReponse result = this.getCacheResult(idx);
			// False when nothing is cached for that page or the page has fewer rows than pos.
			if (result != null) {
				List<T> array = mCallback.getListData(result);
				if (array != null && pos < array.size()) {
					ret = item.modify(array.get(pos));
				}
			}
		}

		return ret;
	}

	/**
	 * 获取缓存中某一项内容
	 * 
	 * @param idx
	 *            在整个列表中的位置
	 */
	public T getCacheItem(int idx) {
		T ret = null;

		if (mPageSize <= 0) {
			mPageSize = PAGE_SIZE;
		}
		int pos = idx % mPageSize;

		ProtReponse result = this.getCacheResult(idx);
		// Null when nothing is cached for that page.
		if (result != null) {
			List<T> array = mCallback.getListData(result);
			ret = array.get(pos);
		}

		return ret;
	}

	/**
	 * 获取缓存中对应的位置
	 * 
	 * @param idx
	 * @return
	 */
	public int getCacheResultPos(int idx) {
		if (mPageSize <= 0) {
			mPageSize = PAGE_SIZE;
		}
		// Position within the page, for example 23 % 10 = 3.
		return idx % mPageSize;
	}

	/**
	 * 获取缓存结果
	 * 
	 * @param idx
	 *            在整个列表中的位置
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ProtReponse getCacheResult(int idx) {
		if (mPageSize <= 0) {
			mPageSize = PAGE_SIZE;
		}

		// idx is rounded down to the first index of its page and then made a 1-based page, as in
		// getData: idx 23 with page size 10 gives offset 20 and page (20+9)/10+1 = 3.
		int page = idx / mPageSize;
		page *= mPageSize;

		XyreO2oApi api = ((XyreO2oApi<ProtReponse>) this.mRequest);
		int offset = page;
		int limit = mPageSize;
		((XyreO2oApi<ProtReponse>) this.mRequest).addRange(this.mRequest, (offset + limit - 1) / limit + 1, limit);

		// The page goes through addRange on the same request object that getData executes, then
		// the cache is read back from it.
		return this.mRequest.getCacheResult(0);
	}

	/**
	 * 设置缓存结果
	 * 
	 * @param idx
	 *            在整个列表中的位置
	 * @param result
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean setCacheResult(int idx, ProtReponse result) {
		if (mPageSize <= 0) {
			mPageSize = PAGE_SIZE;
		}

		// Same page arithmetic as getCacheResult, then the result is stored for that page.
		int page = idx / mPageSize;
		page *= mPageSize;

		XyreO2oApi api = ((XyreO2oApi<ProtReponse>) this.mRequest);
		int offset = page;
		int limit = mPageSize;
		((XyreO2oApi<ProtReponse>) this.mRequest).addRange(this.mRequest, (offset + limit - 1) / limit + 1, limit);

		return this.mRequest.setCacheResult(result);
	}

	public boolean refreshItemView(String id, Item<T> item, ItemView<T> ... itemView) {
		// The row is looked up by id among the loaded rows; false means no match, and nothing is
		// modified.
		int idx = mAdapter.getItemPosById(id);
		if (idx < 0) {
			return false;
		} else {
			refreshItemViewByPos(idx, item, itemView);
			return true;
		}
	}

	public boolean refreshItemViewByPos(int idx, Item<T> item, ItemView<T> ... itemView) {
		// The row is redrawn only when modify reports a change; only the first ItemView is used,
		// otherwise the adapter redraws the row if it is visible.
		if (modifyItem(idx, item)) {
			if (itemView != null && itemView.length > 0) {
				itemView[0].draw(mAdapter.getItem(idx), mAdapter.getViewByIdx(idx));
			} else {
				mAdapter.refreshViewByPos(idx);
			}
			return true;
		}
		
		return false;
	}

	/**
	 * 修改某一项
	 * 
	 * @param id
	 * @param item
	 */
	public boolean modifyItem(String id, Item<T> item) {
		// An unknown id gives -1, which getItem maps to null, so nothing is modified.
		return modifyItem(mAdapter.getItemPosById(id), item);
	}

	/**
	 * 修改某一项
	 * 
	 * @param idx
	 * @param item
	 */
	public boolean modifyItem(int idx, Item<T> item) {
		boolean ret = false;

		if (item != null) {
			if (mPageSize <= 0) {
				mPageSize = PAGE_SIZE;
			}

			if (item != null) {
				// getItem gives null outside the loaded range, so an out-of-range idx returns
				// false.
				T obj = mAdapter.getItem(idx);
				if (obj != null) {
					ret = item.modify(obj);
				}
			}
		}

		return ret;
	}

	/**
	 * 列表回调
	 * 
	 * @param <T>
	 *            Item对象
	 * @param <ProtReponse>
	 *            返回值对象
	 */
	public interface Callback<T, ProtReponse> {
		/**
		 * Called before each request with the offset and page size.
		 */
		public void getListDataStart(int offset, int limit);

		public void getListDataFinished(String url, ProtReponse object, AjaxStatus status);

		public List<T> getListData(ProtReponse object);

		/**
		 * A null header marks the response as empty.
		 */
		public O2oListHeader getListHeader(ProtReponse object);

		public void drawItemView(AQuery aq, T item, int position, View convertView, ViewGroup parent);

		/**
		 * Used for case-insensitive matching and must not return null.
		 */
		public String getId(T item);

		/**
		 * position counts loaded rows only, not header views.
		 */
		public void itemClick(int position, T item);
	}

	/**
	 * Holds the loaded rows in order and draws each through the Callback; the complete flag tells
	 * pull-up that no more pages exist.
	 */
	public class CommonListViewAdapter<T> extends BaseAdapter {
		private int listSize = 0;
		private ArrayList<T> dataList = new ArrayList<T>();

		private Activity mActivity;
		private ListView mListView;
		private int mItemLayoutId;
		private boolean mIsComplete;
		private AQuery aq;
		Callback<T, ProtReponse> mCallback;

		public CommonListViewAdapter(Activity activity, ListView listView, int itemLayoutId,
				Callback<T, ProtReponse> callback) {
			this.mActivity = activity;
			this.mListView = listView;
			this.mItemLayoutId = itemLayoutId;
			this.mCallback = callback;

			aq = new AQuery(mActivity);
		}

		public ArrayList<T> getList() {
			return dataList;
		}

		public boolean isComplete() {
			return mIsComplete;
		}

		public void setComplete() {
			mIsComplete = true;
		}

		public void setComplete(boolean isComplete) {
			mIsComplete = isComplete;
		}

		public void clearItems() {
			dataList.clear();
			listSize = 0;
		}

		public void addItems(List<T> array) {
			dataList.addAll(array);
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public T getItem(int position) {
			T data = null;
			// Out-of-range positions, negatives included, give null instead of throwing.
			if (position >= 0 && position < getCount()) {
				data = dataList.get(position);
			}
			return data;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 根据ID获取View
		 * 
		 * @param id
		 * @return
		 */
		public View getViewById(String id) {
			int idx = getItemPosById(id);
			return getViewByIdx(idx);
		}

		/**
		 * 根据索引获取View
		 * 
		 * @param idx
		 * @return
		 */
		public View getViewByIdx(int idx) {
			View view = null;
			// Data index idx sits at list position headers+idx, and only visible positions have a
			// view: with 2 headers, idx 5, first visible 4 and 6 children, position 7 lies in
			// 4..9, so child 3 is returned.
			if (idx >= 0
					&& mListView.getHeaderViewsCount() + idx >= mListView.getFirstVisiblePosition()
					&& mListView.getHeaderViewsCount() + idx < mListView.getFirstVisiblePosition()
							+ mListView.getChildCount()) {
				view = mListView.getChildAt(mListView.getHeaderViewsCount() + idx - mListView.getFirstVisiblePosition());
			}

			return view;
		}

		/**
		 * 根据ID获取项
		 * 
		 * @param id
		 * @return
		 */
		public int getItemPosById(String id) {
			int idx = 0;

			// The first case-insensitive id match wins; -1 when no loaded row matches.
			for (T obj : dataList) {
				if (mCallback.getId(obj).equalsIgnoreCase(id)) {
					return idx;
				}
				++idx;
			}

			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// inflate reuses convertView when it can; recycle points the shared AQuery at this row
			// before drawing.
			View view = aq.inflate(convertView, mItemLayoutId, parent);
			T item = getItem(position);
			if (item != null) {
				aq.recycle(view);
				mCallback.drawItemView(aq, item, position, view, parent);
			}
			return view;
		}

		/**
		 * 根据ID刷新View
		 * 
		 * @param id
		 */
		public void refreshViewById(String id) {
			int idx = getItemPosById(id);

			if (idx >= 0) {
				refreshItemView(getItem(idx), idx, getViewByIdx(idx));
			}
		}

		/**
		 * 根据索引刷新View
		 * 
		 * @param idx
		 */
		public void refreshViewByPos(int idx) {
			if (idx >= 0) {
				refreshItemView(getItem(idx), idx, getViewByIdx(idx));
			}
		}

		/**
		 * 刷新某一项内容
		 * 
		 * @param item
		 * @param view
		 */
		private void refreshItemView(T item, int position, View view) {
			// Off-screen rows have no view and are skipped; getView draws them when they scroll
			// in.
			if (item != null && view != null && position >= 0) {
				aq.recycle(view);
				mCallback.drawItemView(aq, item, position, view, mListView);
			}
		}
	}
}
