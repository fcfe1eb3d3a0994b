/*
 * Wallet summary screen that fetches three sets of figures (shop balance, apartment wallet and P2P
 * assets) without waiting for one request to finish before starting the next, and shows them with
 * a computed total. Each response callback writes only its own fields of the shared Income object
 * and then redraws every amount view, so the callbacks may finish in any order. The draw-cash
 * button checks the commission held in Income. A successful return from that screen reloads all
 * the figures through getEarn.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.framework.util.FormatUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.ApartmentWalletInfo;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentWalletApi;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.p2p.XyreP2pApi;
import com.calnovan.xinleju.business.p2p.bean.AssetsInfoResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oShopBalanceResponse;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

public final class MyWalletActivity extends BaseActivity {
	AQuery aq;
	private static final String TAG = MyWalletActivity.class.getSimpleName();
	/**
	 * Wallet amount from the apartment wallet response. It is kept outside Income, so it is not
	 * part of total_earn and getEarn does not reset it.
	 */
	private double accountmoney;
	WeiXinLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("钱包");
		getContentView().getRightBtn().setVisibility(View.GONE);
		addContentView(R.layout.my_wallet_layout);
		aq = new AQuery(this);
		loadingDialog = new WeiXinLoadingDialog(this);
		initDisplay();
		getEarn();
	}

	private void initDisplay() {

		aq.id(R.id.cleanness_order_cleanners_time2).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyWalletActivity.this,
								WalletDetaiActivity.class);
						startActivity(intent);
					}
				});
		aq.id(R.id.cleanness_order_cleanners_time3).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyWalletActivity.this,
								BankListActivity.class);
						startActivity(intent);
					}
				});
		aq.id(R.id.cleanness_order_cleanners_time4).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyWalletActivity.this,
								WithdrawCashActivity.class);
						startActivity(intent);
					}
				});
		aq.id(R.id.cleanness_order_cleanners_commit_btn).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The null check covers a click before getEarn has run. yongjin_total
						// stays 0 until the apartment wallet response arrives, so an early click
						// always shows the toast. Example: a commission of 99.5 shows the toast,
						// while 100 opens the screen.
						if (income != null && income.yongjin_total >= 100) {
							Intent intent = new Intent();
							intent.setClass(MyWalletActivity.this,
									DrawCashActivity.class);
							// Request code 1 is the code onActivityResult checks before reloading
							// the figures.
							startActivityForResult(intent, 1);
						} else {
							CommonUtil.toast(Toast.LENGTH_SHORT, "佣金小于100，无法提现！");
						}
					}
				});
	}

	/**
	 * Replaced by a fresh object on each getEarn call, so all its amounts start at 0 until the
	 * responses fill them in.
	 */
	private Income income;

	/**
	 * The three requests run independently. The final refreshEarnView call runs before any
	 * response arrives and shows the zeroed amounts.
	 */
	private void getEarn() {
		income = new Income();
		MerchantRequest
				.getShopBalance().callback(
						new AjaxCallback<O2oShopBalanceResponse>() {
							@Override
							public void callback(String url,
									O2oShopBalanceResponse object,
									AjaxStatus status) {
								// A missing response or an empty balance leaves leftmoney at 0 and
								// skips the redraw. A non-numeric balance is caught and logged
								// below.
								if (object == null
										|| TextUtils.isEmpty(object.balance)) {
									return;
								}
								try {
									double count = Double
											.parseDouble(object.balance);
									income.setLeftmoney(count);
									refreshEarnView();
								} catch (Exception e) {
									DebugLog.e(TAG, "", e);
								}
							}
						}).execute(aq);

		BaseProtocol<ApartmentWalletInfo> request = XyreApartmentWalletApi
				.getWalletInfo();
		request.callback(new AjaxCallback<ApartmentWalletInfo>() {
			@Override
			public void callback(String url, ApartmentWalletInfo object,
					AjaxStatus status) {
				if (object == null || object.data == null) {
					return;
				} else {
					// profitaccout becomes the commission that the draw-cash button checks against
					// 100.
					income.setYongjin_total(object.data.profitaccout);
					accountmoney = object.data.accountmoney;
					refreshEarnView();
				}
			}
		}).execute(aq);

		BaseProtocol<AssetsInfoResponse> request2 = XyreP2pApi
				.getAssetsInfo(null);
		request2.callback(new AjaxCallback<AssetsInfoResponse>() {
			@Override
			public void callback(String url, AssetsInfoResponse object,
					AjaxStatus status) {
				if (object == null || object.body == null
						|| object.body.amount == null) {
					return;
				}
				try {
					// amount is stored first. If accumulateIncome then fails to parse, p2p_total
					// stays updated but this callback skips its redraw, so the new value appears
					// only on a later refresh.
					double count = Double.parseDouble(object.body.amount);
					income.setP2p_total(count);
					count = Double.parseDouble(object.body.accumulateIncome);
					income.setLicai_total(count);
					refreshEarnView();
				} catch (Exception e) {
					DebugLog.e(TAG, "", e);
				}
			}
		}).execute(aq);
		refreshEarnView();
	}

	/**
	 * All five views are rewritten on each call, so any callback may call this after updating only
	 * its own fields. Each amount is cast to float before formatting.
	 */
	private void refreshEarnView() {
		aq.id(R.id.home_user_total_income_text).text(
				FormatUtil.formatDecimal((float) income.total_earn));
		aq.id(R.id.home_user_licai_income_text).text(
				FormatUtil.formatDecimal((float) income.licai_total));
		aq.id(R.id.home_user_yunjin_income_text).text(
				FormatUtil.formatDecimal((float) income.yongjin_total));
		aq.id(R.id.home_user_leftmoney_text).text(
				FormatUtil.formatDecimal((float) income.leftmoney));
		aq.id(R.id.home_user_wallet_text).text(
				FormatUtil.formatDecimal((float) accountmoney));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getEarn();
		}
	}

	/**
	 * Holds the amounts from the three responses. Each setter recomputes total_earn, so the total
	 * never lags behind a field.
	 */
	class Income {
		public double p2p_total;
		public double licai_total;// 理财产品收益
		public double yongjin_total;// 佣金
		public double leftmoney;// 店铺余额
		public double total_earn;

		public void setP2p_total(double p2p_total) {
			this.p2p_total = p2p_total;
			sumTotal();
		}

		public void setLicai_total(double licai_total) {
			this.licai_total = licai_total;
			sumTotal();
		}

		public void setYongjin_total(double yongjin_total) {
			this.yongjin_total = yongjin_total;
			sumTotal();
		}

		public void setLeftmoney(double leftmoney) {
			this.leftmoney = leftmoney;
			sumTotal();
		}

		/**
		 * licai_total is left out of the sum. Example: p2p 1000, commission 50, shop balance 20.5
		 * and licai 30 give a total_earn of 1070.5.
		 */
		private double sumTotal() {
			total_earn = p2p_total + yongjin_total + leftmoney;
			return total_earn;
		}
	}
}
