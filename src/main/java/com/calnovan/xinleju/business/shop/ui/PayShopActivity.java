/*
 * Checkout screen for one Trade: it shows the price, the shop name and the destination, and lets
 * the user choose a payment channel through PayChooseDialog. Those values come from the launching
 * Intent on first creation and from saved state after recreation. Results come in two ways:
 * EventBus events (PayResult, WxPayResult) handled on the main thread, and onActivityResult for
 * request codes 999 and 1000. A success opens O2oMpayResultActivity and finishes this screen. Most
 * failures open it with false and then call cancleOrder. The isCancle flag decides whether back,
 * the left header button and those failure paths cancel the order on the server before closing.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.WPayCallbackEntity;
import com.calnovan.xinleju.business.shop.entity.WPayInfoResponse;
import com.calnovan.xinleju.common.bean.o2o.CreatePayOrderResult;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.bean.o2o.Trade;
import com.calnovan.xinleju.common.pay.alipay.PayResult;
import com.calnovan.xinleju.common.pay.upay.O2oUpay;
import com.calnovan.xinleju.common.pay.wxpay.WPayInfo;
import com.calnovan.xinleju.common.pay.wxpay.WxPay;
import com.calnovan.xinleju.common.pay.wxpay.WxPayResult;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.PayChooseDialog;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

public final class PayShopActivity extends BaseActivity {

	private static final String TAG = PayShopActivity.class.getSimpleName();
	public static final String KEY_CREATE_PAY_ORDER_RESULT = "CreatePayOrderResult";
	/**
	 * These keys are used both for the launching Intent extras and for the saved-state Bundle, so
	 * callers must put the trade, price, shop name and destination under these exact names.
	 */
	public static final String KEY_TRADE = "trade";
	public static final String KEY_SHOP_PRICE = "shopPrice";
	public static final String KEY_SHOP_NAME = "shopName";
	public static final String KEY_TO = "to";

	/**
	 * Request codes matched in onActivityResult. Code 999 reads the extras "pay_success" and
	 * "pay_result"; code 1000 reads "umpResultCode".
	 */
	private final int REQUEST_CODE_XY = 999;
	private final int REQUEST_CODE_LD = 1000;

	private CreatePayOrderResult createPayOrderResult;
	private WeiXinLoadingDialog loadingDialog;
	private Trade trade;
	private String shopName = "";
	private String to = "";
	private AQuery aq;
	private String merPriv = "";//商家自定义信息（可选）若没有为""

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the four values that onCreate restores. isCancle and mWpayinfo are not saved, so
		// after recreation isCancle is back to true.
		outState.putSerializable(KEY_TRADE, trade);
		outState.putDouble(KEY_SHOP_PRICE, shopPrice);
		outState.putString(KEY_SHOP_NAME, shopName);
		outState.putString(KEY_TO, to);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		// Registering makes the two onEventMainThread methods receive payment results; onDestroy
		// unregisters to end that.
		EventBus.getDefault().register(this);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			trade = (Trade) intent.getSerializableExtra(KEY_TRADE);
			// The price falls back to 0 when the extra is missing.
			shopPrice = intent.getDoubleExtra(KEY_SHOP_PRICE, 0);
			shopName = intent.getStringExtra(KEY_SHOP_NAME);
			to = intent.getStringExtra(KEY_TO);
		} else {
			trade = (Trade) savedInstanceState.getSerializable(KEY_TRADE);
			shopPrice = savedInstanceState.getDouble(KEY_SHOP_PRICE, 0);
			shopName = savedInstanceState.getString(KEY_SHOP_NAME);
			to = savedInstanceState.getString(KEY_TO);
		}
		loadingDialog = new WeiXinLoadingDialog(this);
		setTitle("收银台");
		addContentView(R.layout.shop_checkstand);
		getContentView().getRightBtn().setVisibility(View.GONE);
		TextView shopPriceTv = (TextView) findViewById(R.id.shop_checkstand_price_tv);
		TextView shopNameTv = (TextView) findViewById(R.id.shop_checkstand_shop_name);
		TextView toTv = (TextView) findViewById(R.id.shop_checkstand_to_tv);

		// Uses Java's default double text, so 12.5 shows as "12.5" and 10 shows as "10.0".
		shopPriceTv.setText(shopPrice + "");
		shopNameTv.setText(shopName);
		toTv.setText(to);
		findViewById(R.id.shop_checkstand_pay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id, shop name, user id and notify URL must all be present before the
				// payment dialog opens; otherwise a toast asks the user to choose the goods again.
				if (trade.orderId == null || shopName == null || trade.userId == null || trade.notifyUrl == null) {
					ToastUtil.show(PayShopActivity.this, "商品信息有误，请重新选择购买！");
					return;
				}
				PayChooseDialog payChoose = new PayChooseDialog();
				payChoose.showPayDialog(PayShopActivity.this, trade.orderId, shopPrice, shopName, shopName,
						trade.userId, trade.notifyUrl, merPriv, new PayChooseDialog.OnResult() {
							@Override
							public void onUmpClicked() {
								// The UMP channel gets the price and the whole trade before
								// goToUpay is called.
								O2oUpay upayEvent = new O2oUpay(PayShopActivity.this);
								upayEvent.totalFee = shopPrice;
								upayEvent.mtrade = trade;
								upayEvent.goToUpay();
							}

							@Override
							public void onWxClicked() {
								getWxPayInfo();
							}

							@Override
							public boolean onAliPayHandled() {
								return false;
							}
						});
			}
		});

	}

	public void getWxPayInfo() {
		// Asks the server for WeChat payment parameters for this order, with channel code "W".
		BaseProtocol<WPayInfoResponse> request = ShopRequest.getPayInfo(trade.orderId, "W");
		request.callback(new AjaxCallback<WPayInfoResponse>() {
			@Override
			public void callback(String url, WPayInfoResponse object, AjaxStatus status) {
				// A payment request is sent only for HTTP 200 with code 1. The shared mWpayinfo
				// has each field overwritten from the response and is then passed to
				// WxPay.sendPayReq; a false return shows a failure toast. Any other HTTP code
				// shows "网络异常".
				if (status.getCode() == 200) {
					if (object != null && object.code == 1) {
						mWpayinfo.appId = object.data.appId;
						mWpayinfo.nonceStr = object.data.nonceStr;
						mWpayinfo.partnerId = object.data.partnerId;
						mWpayinfo.prepayId = object.data.prepayId;
						mWpayinfo.exPackage = object.data.exPackage;
						mWpayinfo.timestamp = object.data.timestamp;
						mWpayinfo.sign = object.data.sign;
						boolean isSuccess = WxPay.sendPayReq(PayShopActivity.this, mWpayinfo);
						if (!isSuccess) {
							CustomToast.makeText(PayShopActivity.this, "微信支付失败！", 3500).show();
						}

					} else {
						CustomToast.makeText(PayShopActivity.this, "微信支付失败！", 3500).show();
					}
				} else {
					ToastUtil.show(PayShopActivity.this, "网络异常");
				}
			}
		});
		request.execute(aq, -1);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(PayResult payResult) {
		DebugLog.d(TAG, "onEventMainThread() payResult = " + payResult);
		String statusCode = payResult.getResultStatus();
		// "9000" clears isCancle and goes to the success screen. "8000" only finishes, with no
		// result screen and no cancel. Any other status shows the failure screen and cancels the
		// order.
		if (TextUtils.equals(statusCode, "9000")) {
			isCancle = false;
			goToPayResult(true);
		} else if (TextUtils.equals(statusCode, "8000")) {
			finish();
		} else {
			isCancle = true;
			goToPayResult(false);
			cancleOrder();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(WxPayResult wxPayResult) {
		DebugLog.d(TAG, "onEventMainThread() wxPayResult = " + wxPayResult);
		// Success reports "01" to the server, then shows the success screen. Failure reports "00",
		// shows the failure screen and cancels. Cancel reports "00" and calls cancleOrder without
		// changing isCancle, so it cancels only if the flag is still true.
		if (wxPayResult.getStatusCode() == WxPay.STATUS_CODE_SUCCEED) {
			WxPayCallBack(true);
			isCancle = false;
			goToPayResult(true);
		} else if (WxPay.STATUS_CODE_FAILED == wxPayResult.getStatusCode()) {
			isCancle = true;
			WxPayCallBack(false);
			goToPayResult(false);
			cancleOrder();
		} else if (WxPay.STATUS_CODE_CANCELED == wxPayResult.getStatusCode()) {
			WxPayCallBack(false);
			cancleOrder();

		}
	}

	/**
	 * 微信支付回调接口
	 */
	public void WxPayCallBack(boolean payStatu) {
		// Maps the outcome to the status string sent to the server: true gives "01" and false
		// gives "00".
		String statuStr = null;
		if (payStatu) {
			statuStr = "01";
		} else {
			statuStr = "00";
		}
		BaseProtocol<WPayCallbackEntity> request = ShopRequest.payCallBack(trade.orderId, statuStr, "W");
		request.callback(new AjaxCallback<WPayCallbackEntity>() {
			@Override
			public void callback(String url, WPayCallbackEntity object, AjaxStatus status) {
				if (status.getCode() == 200) {
					// The "购买完成" toast appears only when msg is "success"; any other reply shows
					// nothing.
					if (object.msg.equals("success")) {
						ToastUtil.show(PayShopActivity.this, "购买完成");
					}

				}
			}
		});
		request.execute(aq, -1);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private double shopPrice;

	private WPayInfo mWpayinfo = new WPayInfo();

	/**
	 * True by default, so leaving before any successful result cancels the order. Every success
	 * path sets it false first so the order is not cancelled.
	 */
	private boolean isCancle = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_XY == requestCode) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					// A missing "pay_success" counts as failure, and a missing "pay_result" text
					// falls back to "支付未完成" for the toast.
					Boolean paySuccess = bundle.getBoolean("pay_success", false);
					String payReusltContent = bundle.getString("pay_result");
					if (payReusltContent == null) {
						payReusltContent = "支付未完成";
					}
					ToastUtil.show(this, payReusltContent);
					if (paySuccess) {
						isCancle = false;
						goToPayResult(true);
					} else {
						isCancle = true;
						goToPayResult(false);
						cancleOrder();
					}
				}
			}
		} else if (REQUEST_CODE_LD == requestCode) {
			// With null data every value is null, so "0000".equals fails and the
			// failure-and-cancel path runs.
			String orderId = data == null ? null : data.getStringExtra("orderId");
			String umpResultCode = data == null ? null : data.getStringExtra("umpResultCode");
			String umpResultMessage = data == null ? null : data.getStringExtra("umpResultMessage");
			if ("0000".equals(umpResultCode)) {
				isCancle = false;
				goToPayResult(true);
			} else {
				isCancle = true;
				goToPayResult(false);
				cancleOrder();
			}
		}
	}

	/**
	 * The result screen reads "pay_ok". This screen finishes at once only on success; on failure
	 * it stays until cancleOrder's callback finishes it.
	 */
	private void goToPayResult(boolean result) {
		Intent intent = new Intent(this, O2oMpayResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("pay_ok", result);
		intent.putExtras(bundle);
		startActivity(intent);
		if (result) {
			finish();
		}
	}

	public void cancleOrder() {
		// With isCancle false this does nothing. onBackPressed does not call super, so back then
		// leaves the screen open.
		if (isCancle) {
			loadingDialog.show();
			BaseProtocol<O2oResponse> request = ShopRequest.cancleOrder(trade.uuid);
			request.callback(new AjaxCallback<O2oResponse>() {
				@Override
				public void callback(String url, O2oResponse object, AjaxStatus status) {
					// The loading dialog is closed first. The activity finishes whether or not the
					// cancel succeeded, with a toast for a null reply or a code other than 1.
					loadingDialog.cancel();
					if (object == null || object.code != 1) {
						ToastUtil.show(PayShopActivity.this, "订单取消失败");
					}
					finish();
				}
			});
			request.execute(new AQuery(this), -1);
		}
	}

	@Override
	public void onBackPressed() {
		cancleOrder();
	}

	@Override
	public void onLeftBtnClick() {
		cancleOrder();
	}

}
