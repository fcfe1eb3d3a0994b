/*
 * Collects a real name and ID number, submits them for identity verification, and on success
 * chains a second request for an agreement URL that opens in P2pOpenHtmlActivity. One loading
 * dialog, held in a field, spans both requests. identityAuth shows it, and it is cancelled either
 * when verification fails or when the agreement response arrives.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.UrlResponse;
import com.calnovan.xinleju.business.p2p.P2pManagermentRequest;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.UserIdResponse;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

public class P2pBindIdentityActivity extends NetWorkActivity {

	@ViewInject(R.id.et_identity_username)
	private EditText userName;
	@ViewInject(R.id.et_identity_identityNum)
	private EditText identityNum;
	

	@Override
	protected int setView() {
		return R.layout.p2p_bind_identity_activity;
	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {

	}

	@Override
	protected void onFailure(String result, int where) {

	}

	@Override
	protected void setupData() {
		
		setGLeft(true, R.drawable.back);
		setGCenter(true, "开通资金托管账户");
	}
	
	//提交身份信息
	@OnClick(R.id.btn_p2p_identitySubmit)
	public void submitIdentity(View v) {
		
		final String userNames = userName.getText().toString().trim();
		final String identityNums = identityNum.getText().toString()
				.trim();
		 // Both trimmed inputs must be non-empty; otherwise a toast asks for complete input and no
		 // request is sent.
		 if(TextUtils.isEmpty(userNames)||TextUtils.isEmpty(identityNums)){
			CommonUtil.toast(Toast.LENGTH_SHORT, "资料未输入完整，请输入！");
		}else{
			identityAuth(userNames, identityNums);
		}
	}
	/**
	 * Kept as a field so bindAgreement's callback can cancel the same dialog that identityAuth
	 * opened.
	 */
	private WeiXinLoadingDialog dialog ;
	
	private void identityAuth(final String userNames, final String identityNums) {
		 dialog = WeiXinLoadingDialog.show(P2pBindIdentityActivity.this);

		// Sends the user UUID from GlobalConstants, the name, the fixed value 1 and the ID number.
		P2pManagermentRequest.
		identityAuth(GlobalConstants.getUserUUID(),userNames,1,identityNums).
		callback(new AjaxCallback<UserIdResponse>(){
			@Override
			public void callback(String url, UserIdResponse object,
					AjaxStatus status) {
				// Verification succeeds only with HTTP 200 and a header respCode equal to "true"
				// in any letter case. The dialog then stays open while bindAgreement runs.
				if (status.getCode() == 200) {
					if (object != null && object.header != null
							&& object.header.respCode
									.equalsIgnoreCase("true")) {
						bindAgreement();

					} else {
						if (dialog != null) {
							dialog.cancel();
						}

						// A toast appears only when the header carries a non-empty errorMsg;
						// otherwise the dialog just closes.
						if (object != null && object.header != null
								&& !TextUtils.isEmpty(object.header.errorMsg)) {
							CommonUtil.toast(Toast.LENGTH_SHORT,
									object.header.errorMsg);
						}

					}
				} else {
					if (dialog != null) {
						dialog.cancel();
					}
					// A non-200 response shows the registration-failed toast with the status
					// message appended.
					CommonUtil.toast(Toast.LENGTH_SHORT,
							"注册失败！" + status.getMessage());

				}
			}
		}).
		execute(new AQuery(this));
	}

	private void bindAgreement() {

		P2pManagermentRequest.
		bindAgreement().
		callback(new AjaxCallback<UrlResponse>(){
			@Override
			public void callback(String url, UrlResponse object,
					AjaxStatus status) {
				if (dialog != null) {
					dialog.cancel();
				}

				// Body and URL are checked separately; a missing body or URL shows the failure
				// toast instead of opening the page.
				if (object != null && object.body != null && object.body.url != null) {

					Intent intent = new Intent(mContext,
							P2pOpenHtmlActivity.class);

					intent.putExtra("url", object.body.url);
					startActivity(intent);

					finish();
				} else {

					CommonUtil.toast(Toast.LENGTH_SHORT, "注册失败！"
							+ status.getMessage());

				}
				// Passes the result on to AjaxCallback's own handling after this activity's
				// handling has run.
				super.callback(url, object, status);
			}
		}).
		execute(new AQuery(this));
	}
}
