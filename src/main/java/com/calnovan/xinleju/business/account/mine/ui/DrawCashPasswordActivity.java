/*
 * Confirms a withdrawal with a password, using the bankid and money extras from the starting
 * intent. The entered password is first checked by a login call with the stored user's phone
 * number, and only a login reply with a body and status 200 goes on to submit the withdrawal with
 * the same password. One loading dialog, kept in a field, spans both requests and is cancelled by
 * whichever callback ends the flow. A withdrawal result of "1" returns RESULT_OK and finishes,
 * which the starting screen uses to close itself.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.TokenInfoResponse;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.mine.entity.WalletBaseResponse;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentWalletApi;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.BaseActivity;

public class DrawCashPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_word;
	private View ensure;
	private WeiXinLoadingDialog loadingDialog;
	private AQuery aq;
	private String bankid;
	private String money;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_wallet_moneyword);
		setTitle("确认提现");
		aq = new AQuery(this);
		intent = getIntent();
		if (intent != null) {
			bankid = intent.getStringExtra("bankid");
			money = intent.getStringExtra("money");
		}
		init();
	}

	private void init() {
		edit_word = (EditText) aq.id(R.id.edit_word).getView();
		ensure = aq.id(R.id.ensure).getView();
		ensure.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ensure:
			// Trimmed, so a password of only spaces counts as empty.
			final String password = edit_word.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(this, "请输入密码");
				return;
			}
			// 检查密码
			checkPassword(password);
			break;
		}
	}

	private void checkPassword(final String password) {

		loadingDialog = WeiXinLoadingDialog.show(this);
		loadingDialog.setCanceledOnTouchOutside(true);
		UserInfo userInfo = GlobalConstants.getUserInfo();
		// Stays null when no user info is stored; the login request is still sent with it.
		String phoneNum = null;
		if (userInfo != null) {
			phoneNum = userInfo.phone_number;
		}
		AccountRequest.login(this, phoneNum, password, new AjaxCallback<TokenInfoResponse>() {
			@Override
			public void callback(String url, TokenInfoResponse object,
					AjaxStatus status) {
				if (!getAbort()) {
					// A body with a non-200 status means a wrong password. A body with status 200
					// moves on to the withdrawal and leaves the dialog open for it. No body just
					// closes the dialog.
					if (object != null
							&& status.getCode() != 200){
						loadingDialog.cancel();
						CommonUtil.toast(Toast.LENGTH_SHORT, "密码错误");
					}else if(object != null){
						// 检验密码成功
						withdrawCash(password);
					}else {
						loadingDialog.cancel();
						return;
					}
				}
			}
		});
	}
	
	public void withdrawCash(String payPassword){
		BaseProtocol<WalletBaseResponse> request = XyreApartmentWalletApi.withdrawCash(payPassword,bankid,money);
		request.callback(new AjaxCallback<WalletBaseResponse>() {
			@Override
			public void callback(String url, WalletBaseResponse object,
					AjaxStatus status) {
				// Checked because the dialog can already have been closed by a tap outside it.
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.cancel();
				}
				if(!getAbort()){
					// A missing body or non-200 status ends silently with no toast.
					if(object==null || status.getCode()!=200){
						return;
					}
					if("1".equals(object.result)){
						ToastUtil.show(DrawCashPasswordActivity.this, "提现成功");
						setResult(RESULT_OK);
						finish();
					}else{
						// Any result other than "1" shows the server's own message and keeps the
						// screen open for another try.
						ToastUtil.show(DrawCashPasswordActivity.this, object.message);
					}
				}
			}
		});
		request.execute(aq, -1L);
	}

}
