/*
 * Shows an investment confirmation screen for the loan passed in the intent extra "data", and asks
 * the server for the user's cash balance and the bank rate. Each edit of the amount field sends a
 * profit request, and onSuccess routes every reply by its request code. Confirming checks login,
 * checks the amount against the displayed cash balance and minimum, then calls investLoan and
 * opens the returned URL in P2pOpenHtmlActivity. The contract buttons download PDFs to external
 * storage for a PDF viewer, or open the service terms in WebAct. The voucher button checks the
 * account state, then fetches voucher data before opening P2pBankVoucherActivity, and the shared
 * dialog field spans both callbacks.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.account.mine.entity.UrlResponse;
import com.calnovan.xinleju.business.p2p.P2pManagermentRequest;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.P2pVoucherBeen;
import com.calnovan.xinleju.business.p2p.bean.UserInforState;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.business.p2p.bean.investments;
import com.calnovan.xinleju.common.view.WebAct;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Overrides setView, setupData, onSuccess and onFailure of NetWorkActivity, and answers replies to
 * sendConnectionPOST by the request code given when the request was sent.
 */
public class P2pPostInfoAct extends NetWorkActivity {
	@ViewInject(R.id.p2p_main_lv_item_tv_name)// 借款标题
	private TextView p2p_main_lv_item_tv_name;
	@ViewInject(R.id.p2p_main_lv_item_tv_code)// 借款编号
	private TextView p2p_main_lv_item_tv_code;
	@ViewInject(R.id.p2p_main_lv_item_tv_post_1)// 年化利率
	private TextView p2p_main_lv_item_tv_post_1;
	@ViewInject(R.id.p2p_main_lv_item_tv_post_2)// 投资期限
	private TextView p2p_main_lv_item_tv_post_2;
	@ViewInject(R.id.p2p_main_lv_item_tv_post_3)// 起投金额
	private TextView p2p_main_lv_item_tv_post_3;
	@ViewInject(R.id.p2p_main_lv_item_tv_post_4)// 可投金额
	private TextView p2p_main_lv_item_tv_post_4;
	@ViewInject(R.id.p2p_main_lv_item_tv_post_5)// 现金余额(元)
	private TextView p2p_main_lv_item_tv_post_5;
	@ViewInject(R.id.p2p_main_lv_item_tv_post_6)// 银行年化率
	private TextView p2p_main_lv_item_tv_post_6;
	@ViewInject(R.id.p2p_profit)// 预期收益
	private TextView p2p_profit;
	/**
	 * Set once in setupData from the intent, then read by Post, the text watcher and start for the
	 * product id and name.
	 */
	private investments investments;
	@ViewInject(R.id.p2p_post_info_amount_text)
	private EditText p2p_post_info_amount_text; // 投资金额

	@Override
	protected int setView() {
		return R.layout.p2p_post_info_act;
	}

	@Override
	protected void onFailure(String str, int requestCode) {
	}

	@Override
	protected void setupData() {
		setGLeft(true, R.drawable.back);
		setGCenter(true, "投资确认");
		// The intent must carry an investments instance under "data", or the cast or the following
		// getName call fails.
		investments = (investments) getIntent().getSerializableExtra("data");
		p2p_main_lv_item_tv_name.setText(investments.getName());
		p2p_main_lv_item_tv_code.setText(investments.getProductId());
		p2p_main_lv_item_tv_post_1.setText(investments.getRate() + "%");
		p2p_main_lv_item_tv_post_2.setText(investments.getPeriod() + "");
		p2p_main_lv_item_tv_post_3
				.setText(investments.getUpsetInvestAmount());
		// The cash balance and bank rate fields stay unset here and are filled later by the INFO
		// and BANK replies.
		p2p_main_lv_item_tv_post_4.setText(investments.getNeedCan());
		// 获取用户资产
		header head = new header("user.assets");
		// One empty body serves both requests; only the header action and the request code tell
		// them apart.
		P2pUserBean body = new P2pUserBean();
		sendConnectionPOST(P2pRequestBeen.USERASSETS, body, head, INFO, false,
				P2pUserBean.class);
		// 获取银行年化率
		head = new header("other.bankRate");
		sendConnectionPOST(P2pRequestBeen.OTHERBANKRATE, body, head, BANK, false,
				P2pUserBean.class);
		// Registered last, after the loan fields are filled; from now on each edit of the amount
		// can send a profit request.
		p2p_post_info_amount_text.addTextChangedListener(textWatcher);
	}

	/**
	 * INFO and BANK are fixed codes for the two setupData requests.
	 */
	private static final int INFO = 10;
	private static final int BANK = 11;
	/**
	 * PROFIT is never sent as a code; onSuccess maps any code above PROFIT_SEQ_BASE to it.
	 */
	private static final int PROFIT = 12;
	private static final int PROFIT_SEQ_BASE = 1000;
	/**
	 * Counts profit requests sent. With base 1000, the first edit uses code 1001 and the next uses
	 * 1002, so a late reply to 1001 is ignored once 1002 has gone out.
	 */
	private int profitSeq = 0;

	/**
	 * 确认投资
	 * 
	 * @param v
	 */
	@OnClick(R.id.p2p_post_lay)
	public void Post(View v) {
		// A missing token or missing user sends the user to LoginActivity instead of investing.
		UserInfo user = GlobalConstants.getUserInfo();
		if (TextUtils.isEmpty(GlobalConstants.token) || user == null) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			CharSequence text = p2p_post_info_amount_text.getText();
			if (TextUtils.isEmpty(text))
				CommonUtil.toast(Toast.LENGTH_SHORT, "请输入投资金额！");
			else {
				long amount;
				try {
					// Accepts whole numbers only; an input such as "100.5" fails parsing and shows
					// the error toast.
					amount = Long.parseLong(text.toString());
				} catch (Exception e) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "输入投资金额错误！");
					return;
				}
				double user_cash, investAmout;
				try {
					// The cash balance is read back from the text the INFO reply wrote. If that
					// reply has not arrived or is not numeric, parsing fails and the method
					// returns with no message.
					user_cash = Double.parseDouble(p2p_main_lv_item_tv_post_5
							.getText().toString());
					investAmout = Double
							.parseDouble(p2p_main_lv_item_tv_post_3.getText()
									.toString());
				} catch (Exception e2) {
					return;
				}
				// With cash 500, an amount of 600 is refused as too much. With a minimum of 100,
				// an amount of 50 is refused as too low. An amount of exactly 100 passes, because
				// the check is strict less-than.
				if (amount > user_cash) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "您的现金余额不足，请充值");
				} else if (amount < investAmout) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "投资金额必须大于起投金额");
				} else {
					// The dialog is shown before the request and cancelled first thing in the
					// callback, whatever the result.
					final WeiXinLoadingDialog dialog = WeiXinLoadingDialog
							.show(this);
					P2pManagermentRequest
							.investLoan(investments.getProductId(), amount)
							.callback(new AjaxCallback<UrlResponse>() {

								@Override
								public void callback(String url,
										UrlResponse object, AjaxStatus status) {
									if (dialog != null)
										dialog.cancel();
									// Only a 200 status with a non-null body URL opens the payment
									// page; every other case shows the failure toast.
									if (status.getCode() == 200 && object != null && object.body != null && object.body.url != null) {
										start(	P2pPostInfoAct.this,
												object.body.url);
									}else {
										CommonUtil.toast(Toast.LENGTH_SHORT, "投资失败！");
									}
								}
							}).execute(new AQuery(this));

				}
			}
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit that leaves the field non-empty sends a profit request with the raw text.
			// Each request gets its own code, and only the reply to the latest one overwrites the
			// expected profit.
			String value = p2p_post_info_amount_text.getText().toString();// 输入金额
			if (value != null && !"".equals(value)) {
				header head = new header("user.profit");
				P2pUserBean body = new P2pUserBean();
				body.setAmount(value);
				body.setLoanid(investments.getProductId());
				profitSeq++;
				sendConnectionPOST(P2pRequestBeen.USERPROFIT, body, head,
						PROFIT_SEQ_BASE + profitSeq, false, P2pUserBean.class);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected <T> void onSuccess(String content, int requestCode, T response) {
		// Profit replies carry codes above the base. Any reply other than the newest is dropped so
		// that an older amount's profit cannot overwrite it.
		if (requestCode > PROFIT_SEQ_BASE) {
			if (requestCode != PROFIT_SEQ_BASE + profitSeq)
				return;
			requestCode = PROFIT;
		}
		switch (requestCode) {
		case INFO:
			P2pUserBean info = (P2pUserBean) response;
			if (info != null) {
				p2p_main_lv_item_tv_post_5.setText(info.getCash());
			}
			break;
		case BANK:
			P2pUserBean bank = (P2pUserBean) response;
			if (bank != null) {
				p2p_main_lv_item_tv_post_6.setText(bank.getRate());
			}
			break;
		case PROFIT:
			P2pUserBean profit = (P2pUserBean) response;
			if (profit != null) {
				p2p_profit.setText(profit.getProfitAmount());
				// A profit reply also replaces the bank rate field with its bank amount, so after
				// typing that field no longer shows the BANK reply.
				p2p_main_lv_item_tv_post_6.setText(profit.getBankAmount());
			}
			break;
		}
	}

	/**
	 * 借款合同
	 * 
	 * @param v
	 */
	@OnClick(R.id.p2p_post_info_layout_pact)
	public void loanPact(View v) {
		// 获取借款合同接口
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 有存储的SDCard
			final WeiXinLoadingDialog dialog = WeiXinLoadingDialog.show(this);
			// Saves to a fixed file in the external storage root, so each tap overwrites the
			// previous download.
			HttpUtils httpUtils = new HttpUtils();
			// This writes to LoanContract.pdf; the guarantee download uses its own file.
			httpUtils.download(
					P2pRequestBeen.P2P_BASE + "/contract/template/loan",
					Environment.getExternalStorageDirectory().getPath()
							+ "/LoanContract.pdf",
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							// The dialog is dismissed before the viewer starts. When no installed
							// app handles application/pdf, the error is caught and shown as a
							// toast.
							Intent intent = getPdfFileIntent(arg0.result
									.getPath());
							dialog.dismiss();
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "未找到可打开PDF的应用！");
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "下载文件失败！");
							dialog.dismiss();
						}
					});
		} else {
			CommonUtil.toast(Toast.LENGTH_SHORT, "内存卡不存在,无法下载！");
		}
	}

	/**
	 * 出借人服务协议
	 * 
	 * @param v
	 */
	@OnClick(R.id.p2p_post_info_layout_pact_out)
	public void outsidePact(View v) {
		Intent intent = new Intent(mContext, WebAct.class);
		intent.putExtra("name", "出借人服务协议");
		intent.putExtra("data", P2pRequestBeen.P2P_BASE + "/contract/term");
		startActivity(intent);
	}

	/**
	 * 担保协议
	 * 
	 * @param v
	 */
	@OnClick(R.id.p2p_post_info_layout_pact_promise)
	public void guaranteePact(View v) {
		// 从地址下载pdf文件到存储卡,然后用intent调起手机pdf阅读器打开
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 有存储的SDCard
			final WeiXinLoadingDialog dialog = WeiXinLoadingDialog.show(this);
			HttpUtils httpUtils = new HttpUtils();
			// Follows the same flow as loanPact, with the brokerage template and its own target
			// file.
			httpUtils.download(
					P2pRequestBeen.P2P_BASE + "/contract/template/brokerage",
					Environment.getExternalStorageDirectory().getPath()
							+ "/GuaranteeContract.pdf",
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							Intent intent = getPdfFileIntent(arg0.result
									.getPath());
							dialog.dismiss();
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "未找到可打开PDF的应用！");
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "下载文件失败！");
							dialog.dismiss();
						}
					});
		} else {
			CommonUtil.toast(Toast.LENGTH_SHORT, "内存卡不存在,无法下载！");
		}
	}

	/**
	 * 调起系统pdf阅读器显示文件
	 * 
	 * @param path
	 *            本地文件路径
	 */
	public Intent getPdfFileIntent(String path) {
		// Builds a VIEW intent for a file Uri with the PDF MIME type; FLAG_ACTIVITY_NEW_TASK is
		// added to it.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	public void start(Context context, String url) {
		Intent starter = new Intent(context, P2pOpenHtmlActivity.class);
		if (url != null) {
			try {
				// Encodes the URL with the platform default charset and decodes it as UTF-8; the
				// text is unchanged when the default charset is UTF-8.
				String newUrl = new String(url.getBytes(), "UTF-8");
				starter.putExtra("url", newUrl);
				// The loan name travels as "data". A null URL still starts the screen, but with no
				// extras.
				starter.putExtra("data", investments.getName());
				
			} catch (UnsupportedEncodingException e) {
				DebugLog.e(TAG, "",e);
			}
		}
		context.startActivity(starter);
	}
	
	/**
	 * 打开银行汇款凭证界面
	 * @param v
	 */
	@OnClick(R.id.p2p_bank_voucher)
	public void in(View v)
	{
		// Passing true makes getVocherData send the card limit fields rather than the counter fee
		// and cash balance.
		accountOperation(P2pBankVoucherActivity.class, true);
	}
	
	/**
	 * Shared loading dialog: set by accountOperation and dismissed in its callback and in
	 * getVocherData's callback.
	 */
	private WeiXinLoadingDialog dialog = null;
	
	/**
	 *  打开银行卡凭证界面之前，需要访问用户是否认证过的接口与获取银行卡凭证数据的才接口
	 */
	private void accountOperation(final Class clazz,final boolean bool)
	{
		dialog = WeiXinLoadingDialog.show(this);
		P2pManagermentRequest.getUserState().callback(
												new AjaxCallback<UserInforState>() {

											@Override
											public void callback(
													String url,
													UserInforState object,
													AjaxStatus status) {
												// A 200 status whose body status is "SUCCESS" goes
												// on to the voucher request. Any other status shows
												// the open-account toast, and a non-200 status shows
												// the connection toast.
												if (status.getCode() == 200) {
													if (object != null && object.body != null) {
														if ("SUCCESS".equals(object.body.status)) 
														{
															getVocherData(clazz,bool);
														}else{
															CommonUtil.toast(Toast.LENGTH_SHORT, "请先开通资金托管账户！");
															dialog.dismiss();
														}
														
													}
												} else {
													CommonUtil.toast(Toast.LENGTH_SHORT, "无法连接服务器，请重试！");
												}
												// This runs on every path, so the dialog closes as
												// soon as the voucher request has been started, not
												// when its reply arrives.
												dialog.dismiss();
												super.callback(url, object,
														status);
											}

										}).execute(new AQuery(this), -1L);
	}
	
	/**
	 * 获取银行卡购买凭证的数据
	 */
	public void     getVocherData(final Class<P2pBankVoucherActivity> clazz,final boolean bool)
	{
		// Looks up the voucher for the current user's UUID. When the header errorCode is "200", it
		// opens clazz with a "userInfoMsg" string array. With bool true the array holds six
		// values: card name, number, image URL, single, total and monthly limits. With bool false
		// it holds five: card name, number, image URL, counter fee, and the cash balance shown on
		// this screen.
		P2pManagermentRequest.getVoucher(GlobalConstants.getUserUUID()).callback(new AjaxCallback<P2pVoucherBeen>() {

			@Override
			public void callback(String url, P2pVoucherBeen object,
					AjaxStatus status) {
				if(status.getCode() == 200)
				{
					if(object != null && object.header != null )
					{
						if(object.header.errorCode.equals("200"))
						{			
							Intent intent = new Intent(mContext, clazz);
							String[] userInfoMsg = null;
							if(bool)
								userInfoMsg=new String[]{object.body.cardname,object.body.cardnum,object.body.cardimgurl,object.body.singelmaxamount,object.body.maxamount,object.body.monthamount};
							else
								userInfoMsg=new String[]{object.body.cardname,object.body.cardnum,object.body.cardimgurl,object.body.counterFee,p2p_main_lv_item_tv_post_5.getText().toString()};
							if(userInfoMsg != null)
							{
								intent.putExtra("userInfoMsg", userInfoMsg);
								startActivity(intent);
							}
							dialog.dismiss();
						}else{
							CommonUtil.toast(Toast.LENGTH_SHORT, object.header.errorMsg);
						}
					}
				}else{
					// On a non-200 status the dialog is dismissed and no message is shown.
					dialog.dismiss();
				}
			}
		}).execute(new AQuery(this), -1L);
	}

	/**
	 * 用户已开通托管账户时，带上绑定银行卡信息打开指定界面
	 */
	private void accountOperation(final Class clazz)
	{
		// On status "SUCCESS", opens clazz with the bound card's bank name, card number and mobile
		// as "userInfoMsg"; other states show the open-account toast.
		dialog = WeiXinLoadingDialog.show(this);
		P2pManagermentRequest.getUserState().callback(new AjaxCallback<UserInforState>() {

			@Override
			public void callback(String url, UserInforState object,
					AjaxStatus status) {
				Intent intent = null;
				if (status.getCode() == 200) {
					if (object != null && object.body != null) {
						if ("SUCCESS".equals(object.body.status))
						{
							intent = new Intent(mContext, clazz);
							intent.putExtra("userInfoMsg", new String[]{object.body.bandCardInfo.bankName,object.body.bandCardInfo.cardNo,object.body.bandCardInfo.mobile});
						}else{
							CommonUtil.toast(Toast.LENGTH_SHORT, "请先开通资金托管账户！");
							dialog.dismiss();
						}
						if (intent != null) {
							startActivity(intent);
							dialog.dismiss();
						}
					}
				} else {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无法连接服务器，请重试！");
					dialog.dismiss();
				}
				super.callback(url, object, status);
			}
		}).execute(new AQuery(this), -1L);
	}

}
