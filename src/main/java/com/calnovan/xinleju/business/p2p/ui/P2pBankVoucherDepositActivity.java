/*
 * Withdrawal screen for a linked bank card, laid out like the recharge screen. setupData shows the
 * card and the withdrawable balance from the "userInfoMsg" array. rechargeable validates the typed
 * amount when the withdraw button is tapped, and cash sends the request. deposit2 holds the
 * balance because it is both displayed and used as the upper bound for validation. A response
 * carrying a URL opens it in P2pOpenHtmlActivity and closes this screen; any other response shows
 * the AjaxStatus message as a toast.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.UrlResponse;
import com.calnovan.xinleju.business.p2p.P2pManagermentRequest;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.NumberJudgmentUtil;

//银行卡提现
public class P2pBankVoucherDepositActivity extends NetWorkActivity {

	@ViewInject(R.id.tv_voucher_where)
	private TextView bankNAME;
	@ViewInject(R.id.tv_voucher_bankendnum)
	private TextView bankNUM;
	@ViewInject(R.id.et_deposit)
	private EditText deposit;
	@ViewInject(R.id.tv_deposit_money)
	private TextView tvdepositmoney;

	private P2PDialog p2pDialog;
	private AQuery aq;
	/**
	 * Raw text of arr[4]; it must parse as a double when the button is tapped.
	 */
	private String deposit2;

	@Override
	protected int setView() {
		aq = new AQuery(this);
		return R.layout.p2p_bank_voucher_deposit_activity;
	}

	@Override
	protected void setupData() {
		setGLeft(true, R.drawable.back);
		setGCenter(true, "提现");


		// Only indexes 0, 1, 2 and 4 are read, so the array must hold at least five entries.
		String[] arr = getIntent().getStringArrayExtra("userInfoMsg");
		String bankName = arr[0];
		String bankCardnum = arr[1];
		String bankPic = arr[2];
		deposit2 = arr[4];

		// The card number needs at least four characters; "1234567890123456" shows as "3456".
		String lastNum = bankCardnum.substring(bankCardnum.length() - 4);
		bankNAME.setText(bankName);
		bankNUM.setText(lastNum);
		
		ImageOptions imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.p2p_bank_pic_item, true);
		BitmapUtil.loadImage(aq.id(R.id.iv_pic_voucher), bankPic, imageOptions);
		
		//可提现金额
		tvdepositmoney.setText(deposit2+" 元");
		
	}

	@OnClick(R.id.tv_depositmoney)
	public void rechargeable(View v) {
		String depositMoney = deposit.getText().toString().trim();
		// 判断提现金额是否为空
		if (TextUtils.isEmpty(depositMoney)) {
			p2pDialog = new P2PDialog(mContext, "请输入提现金额!", null, null, null, "知道了");

			p2pDialog.setCancelable(false);
			p2pDialog.setCanceledOnTouchOutside(false);
			p2pDialog.setOnLineListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					p2pDialog.dismiss();
				}
			});
			p2pDialog.show();
		} else {
			// 判断提现金额是否是有效数
			if (NumberJudgmentUtil.isNumber(depositMoney, 2,Double.parseDouble(deposit2))) {
				// 判断提现金额是否为0
				if (Double.parseDouble(depositMoney) == 0) {
					p2pDialog = new P2PDialog(mContext, "提现金额输入有误，请重新输入!", null, null, null, "知道了");
					p2pDialog.setCancelable(false);
					p2pDialog.setCanceledOnTouchOutside(false);
					p2pDialog.setOnLineListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							p2pDialog.dismiss();
						}
					});
					p2pDialog.show();
				} else {
					cash(depositMoney);
				}
			} else {
				p2pDialog = new P2PDialog(mContext, "提现金额输入有误，请重新输入!", null, null, null, "知道了");
				p2pDialog.setCancelable(false);
				p2pDialog.setCanceledOnTouchOutside(false);
				p2pDialog.setOnLineListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						p2pDialog.dismiss();
					}
				});
				p2pDialog.show();
			}
		}

	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {

	}

	@Override
	protected void onFailure(String result, int where) {

	}

	
	/**
	 * amount is the trimmed input string, sent unchanged.
	 */
	private void cash(String amount) {
		final WeiXinLoadingDialog dialog = WeiXinLoadingDialog.show(this);
		
		AjaxCallback<UrlResponse> callback = new AjaxCallback<UrlResponse>(){			
			@Override
			public void callback(String url, UrlResponse result,
					AjaxStatus status) {
				// Logs the request URL and the status code, message and source.
				DebugLog.i("", "Request="+url);
				DebugLog.i("", "Status="+status.getCode()+","+status.getMessage()+",From="+status.getSource());
				// Closed before the branch so both outcomes dismiss the loading dialog.
				dialog.cancel();
				if(result!=null&&result.body.url!=null){
					Intent intent=new Intent(P2pBankVoucherDepositActivity.this,P2pOpenHtmlActivity.class);
					intent.putExtra("url", result.body.url);
					startActivity(intent);
					finish();
					
				}else{
					// On failure the toast shows the message AjaxStatus carries rather than a
					// fixed text.
					CommonUtil.toast(Toast.LENGTH_SHORT, status.getMessage());
				}
			}
		};
		 P2pManagermentRequest.cash(amount)
		.callback(callback).execute(new AQuery(this));		

	}

}
