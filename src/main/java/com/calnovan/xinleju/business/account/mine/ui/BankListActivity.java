/*
 * Lists the user's saved bank cards, with a footer row that opens AddBankActivity. The list is
 * cleared and fetched again in every onResume, so a card added on that screen shows up on return.
 * When started with the extra tag equal to "bank", tapping a card returns it to the caller under
 * "bankbean" with result code 1 and closes the screen.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.BankListBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentWalletApi;
import com.calnovan.xinleju.common.adapter.BankListAdapter;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 银行卡列表
 *
 */
public class BankListActivity extends BaseActivity {
	private ListView banklist;
	/**
	 * Shared with the adapter and filled in place, so notifyDataSetChanged is enough to show
	 * changes.
	 */
	private ArrayList<com.calnovan.xinleju.business.account.mine.entity.BankListBean.Banklist> listcontent = new ArrayList<com.calnovan.xinleju.business.account.mine.entity.BankListBean.Banklist>();
	private String tag;// 为"bank"时点击条目返回所选银行卡

	private AQuery aq;
	private BankListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择银行卡");
		addContentView(R.layout.banklist);
		aq = new AQuery(this);
		tag = getIntent().getStringExtra("tag");
		banklist = (ListView) aq.id(R.id.banklist).getView();
		// initData must run here because onResume, which follows onCreate, uses the adapter it
		// creates.
		initData();

	}

	/**
	 * 获取银行卡列表
	 */
	private void getBankList() {
		final WeiXinLoadingDialog dialog = WeiXinLoadingDialog.show(this);
		dialog.setCanceledOnTouchOutside(true);

		BaseProtocol<BankListBean> protocol = XyreApartmentWalletApi
				.getBankList();
		protocol.callback(new AjaxCallback<BankListBean>() {

			@Override
			public void callback(String url, BankListBean ret, AjaxStatus status) {
				dialog.cancel();
				if (getAbort()) {
					return;
				}
				if (ret != null) {
					if (status.getCode() == 200) {
						// Appends to the list cleared in onResume, so each resume shows one fresh
						// copy of the server's list.
						listcontent.addAll(ret.data.banklist);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		protocol.execute(aq, -1L);
	}

	private void initData() {

		View footerview = LayoutInflater.from(this).inflate(
				R.layout.banklistfooter, null);
		// Added before setAdapter, which older Android versions require for footer views.
		banklist.addFooterView(footerview);
		adapter = new BankListAdapter(this, listcontent);
		banklist.setAdapter(adapter);
		if (tag != null) {
			if (tag.equals("bank")) {
				banklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent mIntent = new Intent();
						// Card rows come before the footer, so arg2 indexes listcontent directly.
						mIntent.putExtra("bankbean", listcontent.get(arg2));
						setResult(1, mIntent);
						finish();
					}
				});
			}
		}

		footerview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BankListActivity.this, AddBankActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared and redrawn before the request, so stale rows are not shown during the fetch and
		// results are not appended twice.
		listcontent.clear();
		adapter.notifyDataSetChanged();
		getBankList();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
