/*
 * Monthly income detail list. Three labels show the loaded month and the two entries around it as
 * returned by DateTool, and tapping an outer label makes its date the loaded one. initData resets
 * the list and labels and fetches the current page, and pulling up fetches the next page.
 * currentPageNum holds the page number from the latest reply, and the next pull-up asks for one
 * more than that.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.DateModel;
import com.calnovan.xinleju.business.account.mine.entity.WalletBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentWalletApi;
import com.calnovan.xinleju.common.adapter.WalletDetailAdapter;
import com.calnovan.xinleju.common.utils.DateTool;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 钱包详情
 * 
 * 
 */
public class WalletDetaiActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_up, tv_down, tc_centermonth;
	private ListView flowlist;
	private PullToRefreshListView pullRefresh;
	/**
	 * Three entries from DateTool.getTime. Index 1 is the month that is loaded; indexes 0 and 2
	 * back the tv_up and tv_down labels and the dates they switch to.
	 */
	private List<DateModel> dates = null;
	/**
	 * Null until an outer label is tapped. It is passed to DateTool.getTime as it is.
	 */
	private Date currentDate = null;
	/**
	 * Held as a string because the reply carries it as one. It is parsed to an int only when the
	 * next page is requested.
	 */
	private String currentPageNum = "1";
	private String maxPageNum;
	private WalletDetailAdapter adapter = null;
	private ArrayList<WalletBean.Moneylist> moneylist = new ArrayList<WalletBean.Moneylist>();
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("收益明细");
		getContentView().getRightBtn().setVisibility(View.GONE);
		addContentView(R.layout.wallet_detail);
		aq = new AQuery(this);
		initView();
		initData();
	}

	private void initView() {
		tv_up = (TextView) aq.id(R.id.tv_up).getView();
		tv_up.setOnClickListener(this);
		tv_down = (TextView) aq.id(R.id.tv_down).getView();
		tv_down.setOnClickListener(this);
		tc_centermonth = (TextView) aq.id(R.id.tv_centermonth).getView();
		pullRefresh = (PullToRefreshListView) aq.id(R.id.list_flow).getView();
		flowlist = pullRefresh.getRefreshableView();
		// Only pull-from-the-end is enabled, so there is no pull-down reload. A month is reloaded
		// from page 1 only through initData.
		pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Pull up asks for the page after the server's current one.
		pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getList(String.valueOf(Integer.parseInt(currentPageNum) + 1));
			}
		});

		adapter = new WalletDetailAdapter(WalletDetaiActivity.this, moneylist);
		flowlist.setAdapter(adapter);
	}

	private void initData() {
		// The list is emptied before the request so rows of the previous month are not left on
		// screen while the new month loads.
		moneylist.clear();
		adapter.notifyDataSetChanged();
		if (dates != null) {
			dates.clear();
		}
		dates = DateTool.getTime(currentDate);
		tv_up.setText(dates.get(0).content);
		tc_centermonth.setText(dates.get(1).content);
		tv_down.setText(dates.get(2).content);
		getList(currentPageNum);
	}

	private void getList(final String pageNum) {
		final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog
				.show(this);
		loadingDialog.setCanceledOnTouchOutside(true);
		// Date.getYear counts years from 1900 and getMonth counts months from 0, so both are
		// shifted. A getMonth of 0 is sent as "1".
		String year = String.valueOf(dates.get(1).date.getYear() + 1900);
		String monty = String.valueOf(dates.get(1).date.getMonth() + 1);
		BaseProtocol<WalletBean> request = XyreApartmentWalletApi
				.getWalletDetail(year, monty, pageNum);
		request.callback(new AjaxCallback<WalletBean>() {

			@Override
			public void callback(String url, final WalletBean object,
					AjaxStatus status) {
				// Closed before any check, so the dialog and the pull-up indicator go on abort and
				// on a null result as well.
				loadingDialog.cancel();
				pullRefresh.onRefreshComplete();
				if (getAbort()) {
					return;
				}
				if (object == null) {
					return;
				}
				if (status.getCode() == 200) {
					// Page 1 replaces the list and a later page is added after it; a page past
					// maxPageNum shows "all loaded" and adds nothing.
					if ("1".equals(pageNum)) {
						moneylist.clear();
					} else if (!TextUtils.isEmpty(object.data.maxPageNum)
							&& Integer.parseInt(pageNum) > Integer.parseInt(object.data.maxPageNum)) {
						ToastUtil.show(WalletDetaiActivity.this, "已加载全部");
						return;
					}
					// Taken from the reply rather than from pageNum, so the next pull-up follows
					// the server's numbering.
					currentPageNum = object.data.currentPageNum;
					maxPageNum = object.data.maxPageNum;
					moneylist.addAll(object.data.moneylist);
					adapter.notifyDataSetChanged();
				}
			}

		});
		request.execute(aq, -1L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_up:
			currentDate = dates.get(0).date;
			// Reset to page 1 so the reply takes the clearing branch instead of appending to the
			// previous month's rows.
			currentPageNum = "1";
			initData();
			break;
		case R.id.tv_down:
			currentDate = dates.get(2).date;
			currentPageNum = "1";
			initData();
			break;
		default:
			break;
		}

	}

}
