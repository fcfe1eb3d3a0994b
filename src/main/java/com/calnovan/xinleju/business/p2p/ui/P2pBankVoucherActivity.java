/*
 * Recharge screen for a linked bank card. setupData fills the card and limit views from the string
 * array passed as "userInfoMsg". Tapping the pay button runs getPay, which checks the typed amount
 * and then calls charge. charge shows a loading dialog and sends the charge request through
 * AQuery. A response carrying a URL opens that URL in P2pOpenHtmlActivity and closes this screen,
 * and any other response shows a toast; singelmaxamount is kept as a field because getPay later
 * uses it as the bound for the amount check.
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
import com.calnovan.xinleju.framework.util.NumberJudgmentUtil;

/**
 * 充值使用银行卡
 */
public class P2pBankVoucherActivity extends NetWorkActivity {

	@ViewInject(R.id.tv_voucher_where)
	private TextView bankNAME;
	@ViewInject(R.id.tv_voucher_bankendnum)
	private TextView bankNUM;
	@ViewInject(R.id.et_pay)
	private EditText payMoney;
	// 口袋币充值单笔最多金额
	@ViewInject(R.id.tv_singelmaxamount)
	private TextView tvsingel;
	@ViewInject(R.id.tv_dataMoney)
	private TextView tvsingelData;
	@ViewInject(R.id.tv_monthamount)
	private TextView tvmonthamount;
	
	private P2PDialog p2pDialog;
	/**
	 * Created in setView and read in setupData to load the bank logo, so setupData depends on it
	 * already being set.
	 */
	private AQuery aq;
	
	private ImageOptions imageOptions;
	@Override
	protected int setView() {
		aq = new AQuery(this);
		return R.layout.p2p_bank_voucher_activity;
	}

	private String singelmaxamount;
	@Override
	protected void setupData() {
		setGLeft(true, R.drawable.back);
		setGCenter(true, "充值");
		
		// The array is read by position: 0 bank name, 1 card number, 2 logo URL, 3 the bound later
		// used by getPay, 4 and 5 only displayed; it must hold at least six entries.
		String[] arr = getIntent().getStringArrayExtra("userInfoMsg");
		String bankName = arr[0];
		String bankCardnum = arr[1];
		String bankPic = arr[2];
		singelmaxamount = arr[3];
		String maxamount = arr[4];
		String monthamount = arr[5];
		
		ImageOptions imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.p2p_bank_pic_item, true);
		BitmapUtil.loadImage(aq.id(R.id.iv_pic_voucher), bankPic, imageOptions);

		
		// Only the last four digits are shown, e.g. "1234567890123456" gives "3456"; the card
		// number must have at least four characters.
		String lastNum = bankCardnum.substring(bankCardnum.length() - 4);
		bankNAME.setText(bankName);
		bankNUM.setText(lastNum);
		
		// 可充值多少金额
		tvsingel.setText(singelmaxamount+" 元");
		// 单笔可充值多少金额
		tvsingelData.setText(maxamount+" 元");
		//月限额
		if(monthamount.equals("0.00")){
		tvmonthamount.setText("无");	
		}else{
		tvmonthamount.setText(monthamount);
		}

		
	}

	@OnClick(R.id.tv_paymoney)
	public void getPay(View v) {
		String money = payMoney.getText().toString().trim();
		// 判断money是否为空
		if (TextUtils.isEmpty(money)) {
			p2pDialog = new P2PDialog(mContext, "请输入充值金额!", null, null, null, "知道了");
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
			// 判断money是否是有效数
			if (NumberJudgmentUtil.isNumber(money, 2,Double.parseDouble(singelmaxamount))) {
				// 判断money是否为0
				if (Double.parseDouble(money) == 0) {
					p2pDialog = new P2PDialog(mContext, "充值金额输入有误，请重新输入!", null, null, null, "知道了");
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
					charge(money);
				}
			} else {
				p2pDialog = new P2PDialog(mContext, "充值金额输入有误，请重新输入!", null, null, null, "知道了");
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

	/**
	 * The charge request reports through the AjaxCallback built in charge, not through this hook.
	 */
	@Override
	protected <T> void onSuccess(String result, int where, T ret) {

	}

	@Override
	protected void onFailure(String result, int where) {

	}

	
	/**
	 * amount is the trimmed input string, sent unchanged.
	 */
	private void charge(String amount) {
		final WeiXinLoadingDialog wxLoadingDialog;
		wxLoadingDialog = WeiXinLoadingDialog.show(this);
		AjaxCallback<UrlResponse> callback = new AjaxCallback<UrlResponse>(){
			@Override
			public void callback(String url, UrlResponse result,
					AjaxStatus status) {
					// Cancelled before branching so the loading dialog closes on both success and
					// failure.
					wxLoadingDialog.cancel();
					if(result!=null&&result.body.url!=null){
						Intent intent=new Intent(P2pBankVoucherActivity.this,P2pOpenHtmlActivity.class);
						intent.putExtra("url", result.body.url);
						startActivity(intent);
						// finish removes this form from the back stack, so returning from the HTML
						// page does not show it again.
						finish();
					}else{
						CommonUtil.toast(Toast.LENGTH_SHORT, "充值失败！");
					}
			}
		};
		P2pManagermentRequest.charge(amount)
				.callback(callback).execute(new AQuery(this));
	}

}
