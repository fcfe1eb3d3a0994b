/*
 * Runs the card-payment step for an order passed in the Intent: the user asks for an SMS
 * verification code, types it, and submits it to pay. onCreate reads the user uuid from global
 * user info, binds the views, fills in the trade details, and then wires the two buttons. Asking
 * for a code starts a 60-second countdown driven by handler and runnable, with count_down_num
 * shared between the click handler and the ticks. Paying, or cancelling from the header, hands the
 * outcome back to the caller through setResult and closes the screen.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.bean.o2o.CreatePayOrderResult;
import com.calnovan.xinleju.common.bean.o2o.PayResponse;
import com.calnovan.xinleju.common.pay.UmpApi;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;

/**
 * 空中支付在线支付的部分，用户需要填写短信验证码付款
 * 
 */
public class O2oMpayActivity extends Activity {
	private AQuery aq;
	private CheckBox sendChockCode_btntv;
	private Button OkAndPay_btn;
	private EditText sms_ChockCode;

	/**
	 * A value of -1 means no countdown is running; a new one can start only in this state, and the
	 * runnable sets it back to -1 when the countdown ends.
	 */
	private int count_down_num = -1;
	/**
	 * reSetTimer copies this into count_down_num, so the label shows 59 down to 0 and is restored
	 * on the 61st tick, about 61 seconds after the click.
	 */
	private int count_down_totleNum = 60;
	private double totle_Price;
	private Handler handler = new Handler();
	private CreatePayOrderResult trade = new CreatePayOrderResult();
	/**
	 * Placed before the card's last four digits, so only those four appear after the masked part.
	 */
	private final String bank_card_hideNum = "银行卡号：***************";
	/**
	 * Only this retCode counts as a successful SMS send; any other code shows the failure toast.
	 */
	private final String SMS_SENDED_OK = "0000";
	/**
	 * Only this retCode counts as a successful payment; any other code finishes with pay_success
	 * false.
	 */
	private final String PAY_OK = "0000";
	/**
	 * Stays empty when no user info is loaded, and the empty id is then sent with both requests.
	 */
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mpay_online);
		aq = new AQuery(this);
		// initData runs first so userId is set, and initView binds the views before setListener
		// attaches listeners to them.
		initData();
		initView();
		setListener();
	}

	private void initData() {
		if (null != GlobalConstants.userInfoResponse && null != GlobalConstants.userInfoResponse.user_info) {
			userId = GlobalConstants.userInfoResponse.user_info.uuid;
		}
	}

	private void initView() {
		sendChockCode_btntv = (CheckBox) aq.id(R.id.send_chockcode_btn).getView();
		OkAndPay_btn = (Button) aq.id(R.id.OKAndPay_btn).getView();
		sms_ChockCode = (EditText) aq.id(R.id.sms_chock_code).getView();
		new HeaderUtils(aq, R.string.o2o_pay_online).setLeftText(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling is reported to the caller as a failed payment, with this message as
				// the result text.
				backLastActivity(false, "支付未完成");
			}
		});
		Intent intent = this.getIntent();
		// Replaces the default instance and may be null; in that case the labels below keep their
		// layout text.
		trade = (CreatePayOrderResult) intent.getSerializableExtra("mytrade");
		// Defaults to 0 when the extra is missing, so the screen shows ¥0.00元.
		totle_Price = intent.getDoubleExtra("totlePrice", 0);
		if (null != trade) {
			aq.id(R.id.mytrade_no).text(trade.tradeNo);
			aq.id(R.id.bank_name).text(trade.gateName);
			aq.id(R.id.card_last_four_num).text(bank_card_hideNum + trade.lastFourCardid);
			// Example: a total of 12.5 is shown as ¥12.50元.
			aq.id(R.id.trade_amount).text("¥" + String.format("%.2f", totle_Price) + "元");
		}
	}

	private void setListener() {
		sendChockCode_btntv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click toggles the checkbox, and only a click that leaves it checked sends a
				// code. The runnable unchecks it when the countdown ends, so the next click checks
				// it again.
				if (sendChockCode_btntv.isChecked()) {// 通过判断button是否被checked，防止多次发送短信的bug
					if (count_down_num == -1) {
						// Disabled so it cannot be clicked again while the countdown runs.
						sendChockCode_btntv.setEnabled(false);
						reSetTimer();
						// The first tick runs one second later. The code is requested at the same
						// time, whatever the countdown state.
						handler.postDelayed(runnable, 1000);
						requestSendSmsChockCode();
					}
				}
			}
		});
		OkAndPay_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OkAndPay();
			}
		});
	}

	protected void OkAndPay() {
		// An empty code only shows a toast; no request is sent.
		if (sms_ChockCode.getText().toString().equals("")) {
			ToastUtil.show(O2oMpayActivity.this, "请填写短信验证码！");
		} else {
			BaseProtocol<PayResponse> request = UmpApi.okAndPay(userId, trade.tradeNo, GlobalConstants.token, sms_ChockCode.getText()
					.toString());
			request.callback(new AjaxCallback<PayResponse>() {

				@Override
				public void callback(String url, PayResponse response, AjaxStatus status) {
					// Any status other than 200 leaves the screen open so the user can submit
					// again.
					if (status.getCode() == 200) {
						// 访问成功
						if (response.retCode.equals(PAY_OK)) {
							// 支付成功，返回支付结果
							backLastActivity(true, response.retMsg);
						} else {
							// A declined payment still closes the screen, passing the server's
							// retMsg on as the result text.
							backLastActivity(false, response.retMsg);
						}
					} else {
						ToastUtil.show(O2oMpayActivity.this, "网络异常，请重试！");
					}
				}
			}).execute(aq, -1l);
		}
	}

	/**
	 * 要求发送短信验证码
	 */
	protected void requestSendSmsChockCode() {
		// Uses the same user id, trade number and token as the payment request.
		BaseProtocol<PayResponse> request = UmpApi.sendSMSForChockCode(userId, trade.tradeNo, GlobalConstants.token);
		request.callback(new AjaxCallback<PayResponse>() {
			@Override
			public void callback(String url, PayResponse Response, AjaxStatus status) {
				// Only a toast is shown; the countdown keeps running whatever the outcome, so a
				// new code can be requested only after it ends.
				if (status.getCode() == 200) {
					// 访问成功
					if (Response.retCode.equals(SMS_SENDED_OK)) {
						ToastUtil.show(O2oMpayActivity.this, "已发送验证码！");
					} else {
						ToastUtil.show(O2oMpayActivity.this, "发送验证码失败，请重新获取短信验证码！");
					}
				} else {
					ToastUtil.show(O2oMpayActivity.this, "网络异常，请重试！");
				}
			}
		}).execute(aq, -1l);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The counter drops first and is then shown, so starting from 60 the first label read
			// is 59秒后重发.
			count_down_num--;
			sendChockCode_btntv.setText(count_down_num + "秒后重发");
			// Reaching -1 ends the countdown: the button is enabled again, the label is restored,
			// and no further tick is posted.
			if (-1 == count_down_num) {
				sendChockCode_btntv.setEnabled(true);
				sendChockCode_btntv.setChecked(false);// 通过判断button是否被checked，防止多次发送短信的bug
				sendChockCode_btntv.setText("发送验证码");
			} else {
				// Each tick posts the next one a second later until the counter reaches -1.
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Starts a countdown by moving count_down_num off the -1 idle value.
	 */
	private void reSetTimer() {
		count_down_num = count_down_totleNum;
	}

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the runnable does not update the views after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Always returns RESULT_OK; the real outcome travels in the pay_success boolean and the
	 * pay_result message, which the caller must read.
	 */
	private void backLastActivity(boolean result, String result_content) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("pay_success", result);
		bundle.putString("pay_result", result_content);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
