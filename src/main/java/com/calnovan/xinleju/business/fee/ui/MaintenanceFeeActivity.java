/*
 * Hosts the fee screen: three bill tabs, the room address with its total debt fetched from the
 * server, and the handling of payment results. Results come in three ways: PayResult and
 * WxPayResult events delivered on the main thread through EventBus, and activity results for two
 * request codes of DebtsBillListFragment. Every outcome ends in confirmPay or cancelPay, apart
 * from a few cases that do nothing: PayResult "8000", and an XY result whose extras bundle is
 * null. Those two methods read static fields on DebtsBillListFragment, so that fragment must fill
 * them before a payment starts. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.calnovan.xinleju.business.fee.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.fee.FeeRequest;
import com.calnovan.xinleju.business.fee.entity.DebtsTotalResult;
import com.calnovan.xinleju.common.pay.alipay.PayResult;
import com.calnovan.xinleju.common.pay.wxpay.WxPay;
import com.calnovan.xinleju.common.pay.wxpay.WxPayResult;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;
import com.calnovan.xinleju.framework.ui.tab.Tab;
import com.calnovan.xinleju.framework.ui.tab.TabView;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class MaintenanceFeeActivity extends BaseActivity {

	private static final String PHONE_NUMBER = "4000000000";

	private static final String TAG = MaintenanceFeeActivity.class.getSimpleName();

	/**
	 * Assigned in onCreate and used by confirmPay to jump to the records tab, so payment results
	 * must arrive after onCreate has run.
	 */
	private TabView tabView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registering here lets both onEventMainThread overloads receive payment results while the
		// activity lives.
		EventBus.getDefault().register(this);

		setTitle("缴物业费");

		addContentView(R.layout.maintenance_fee_activity);

		ArrayList<Tab> tabs = new ArrayList<Tab>();
		// Tabs are listed by index 0 to 2; confirmPay switches to index 2, so the records tab must
		// stay third.
		tabs.add(new Tab(0, "欠费账单", new DebtsBillListFragment()));
		tabs.add(new Tab(1, "全部账单", new AllBillListFragment()));
		tabs.add(new Tab(2, "缴费记录", new PayHistoryListFragment()));
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.maintenance_fee_activity_body);
		viewGroup.addView(tabView = new TabView(this, tabs, 0, 0));

		findViewById(R.id.maintenance_fee_activity_call_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ConfirmCallDialog(MaintenanceFeeActivity.this, PHONE_NUMBER).show(Gravity.CENTER, 0, 0);
			}
		});

		final DomainInfo domainInfo = GlobalConstants.getDomainInfo();

		// The debt request is only sent when the room id is non-zero and the address is non-empty;
		// otherwise the location and total views keep their layout text.
		if (domainInfo != null && domainInfo.room_id != 0 && !TextUtils.isEmpty(domainInfo.address())) {

			TextView textView = (TextView) findViewById(R.id.maintenance_fee_activity_location);
			// Appending keeps any label text the layout already holds, followed by the address.
			textView.append(domainInfo.address());

			String corpName = "鑫苑物业";
			// The room id goes out as its decimal text, e.g. room_id 1203 becomes "1203".
			String roomId = "" + domainInfo.room_id;

			FeeRequest.getDebtsTotal(this, corpName, roomId, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String json, AjaxStatus status) {
					DebugLog.d(TAG, "getDebtsTotal() json = " + json);
					Gson gson = new Gson();
					try {
						DebtsTotalResult debtsTotalResult = gson.fromJson(json, DebtsTotalResult.class);
						DebugLog.d(TAG, "debtsTotalResult = " + debtsTotalResult);
						// Only isSucc == 1 counts as success; a null or unparsable response throws
						// inside this try, is only logged, and leaves the total unchanged.
						if (debtsTotalResult.getMessage().getHead().getIsSucc() == 1) {
							// The reply can arrive after the user has left, so the view is touched
							// only while the activity is not finishing.
							if (!isFinishing()) {
								TextView textView = (TextView) findViewById(R.id.maintenance_fee_activity_total);
								textView.setText(" " + debtsTotalResult.getMessage().getTotalAmount());
							}
						} else {
							if (!isFinishing()) {
								CustomToast.makeText(MaintenanceFeeActivity.this, "获取总欠款失败", 2000L).show();
							}
						}
					} catch (Exception e) {
						DebugLog.e(TAG, "getDebtsTotal()", e);
					}

				}

			});

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(PayResult payResult) {
		DebugLog.d(TAG, "onEventMainThread() payResult = " + payResult);
		// A null status matches neither literal and so falls to the cancel branch; "8000" leaves
		// the screen open with no request sent.
		String statusCode = payResult.getResultStatus();
		if (TextUtils.equals(statusCode, "9000")) {
			// 支付成功，直接切换到 缴费记录 查看缴费结果
			confirmPay();
		} else if (TextUtils.equals(statusCode, "8000")) {
			// 支付结果确认中

		} else {
			// 取消支付
			cancelPay();
			// The cancel report is sent before finish, so it is issued while this activity is
			// still the request context.
			finish();
		}
	}

	public void onEventMainThread(WxPayResult wxPayResult) {

		DebugLog.d(TAG, "onEventMainThread() wxPayResult = " + wxPayResult);
		// Only STATUS_CODE_SUCCEED counts as success; any other code cancels and finishes.
		if (wxPayResult.getStatusCode() == WxPay.STATUS_CODE_SUCCEED) {
			// 支付成功，直接切换到 缴费记录 查看缴费结果
			confirmPay();
		} else {
			// 取消支付
			cancelPay();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.d(TAG, "onActivityResult() data = " + data);

		// For REQUEST_CODE_PAY, "0000" is success. "1001" and "1002" show their own toasts, and
		// every non-success code calls cancelPay.
		if (requestCode == DebtsBillListFragment.REQUEST_CODE_PAY) {
			// An empty Intent makes every extra null, so a missing result takes the non-success
			// branch and calls cancelPay without any toast.
			if (data == null) {
				data = new Intent();
			}
			String umpResultMessage = data.getStringExtra("umpResultMessage");
			String umpResultCode = data.getStringExtra("umpResultCode");
			String orderId = data.getStringExtra("orderId");
			DebugLog.d(TAG, "umpResultMessage = " + umpResultMessage);
			DebugLog.d(TAG, "umpResultCode = " + umpResultCode);
			DebugLog.d(TAG, "orderId = " + orderId);

			if ("0000".equals(umpResultCode)) {
				CustomToast.makeText(MaintenanceFeeActivity.this, "支付成功！", 2000L).show();
				confirmPay();
			} else {
				if ("1001".equals(umpResultCode)) {
					CustomToast.makeText(MaintenanceFeeActivity.this, "您取消了支付！", 2000L).show();
				} else if ("1002".equals(umpResultCode)) {
					CustomToast.makeText(MaintenanceFeeActivity.this, "您输入的信息有误，请重新操作！", 2000L).show();
				}
				cancelPay();
			}

		} else if (requestCode == DebtsBillListFragment.REQUEST_CODE_XY) {
			// For REQUEST_CODE_XY, a null intent is treated as a user cancel.
			if (data == null) {
				CustomToast.makeText(MaintenanceFeeActivity.this, "您取消了支付！", 2000L).show();
				cancelPay();
			} else {
				Bundle bundle = data.getExtras();
				DebugLog.d(TAG, "onActivityResult() bundle = " + bundle);
				// When the extras bundle is null, no toast is shown and neither confirmPay nor
				// cancelPay runs.
				if (bundle != null) {
					boolean isSuccessful = bundle.getBoolean("pay_success", false);
					if (isSuccessful) {
						CustomToast.makeText(MaintenanceFeeActivity.this, "支付成功！", 2000L).show();
						confirmPay();
					} else {
						// A non-empty pay_result text is shown as-is; otherwise the generic cancel
						// message is used.
						final String message = bundle.getString("pay_result");
						if (!TextUtils.isEmpty(message)) {
							CustomToast.makeText(MaintenanceFeeActivity.this, message, 2000L).show();
						} else {
							CustomToast.makeText(MaintenanceFeeActivity.this, "您取消了支付！", 2000L).show();
						}
						cancelPay();
					}
				}
			}
		}

	}

	/**
	 * Switches to the records tab (tab 2) and confirms the paid order in DebtsBillListFragment.data to
	 * the server; the response is only logged.
	 */
	private void confirmPay() {
		// The tab switches before the confirm request is sent, and the request reads the order
		// fields from the static DebtsBillListFragment.data.
		tabView.changeTab(2);
		FeeRequest.confirmPay(this,
				DebtsBillListFragment.data.out_trade_no,
				DebtsBillListFragment.data.trade_no,
				DebtsBillListFragment.data.third_trade_no,
				DebtsBillListFragment.data.sign,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {
						super.callback(url, json, status);
						DebugLog.d(TAG, "json = " + json);
					}
				});
	}

	/**
	 * Reports the cancelled fee by the static DebtsBillListFragment.feesId; the reply is only
	 * logged and not checked.
	 */
	private void cancelPay() {
		// 取消支付
		FeeRequest.callBackFromMobile(this, DebtsBillListFragment.feesId, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				DebugLog.d(TAG, "json = " + json);
			}
		});
	}

}
