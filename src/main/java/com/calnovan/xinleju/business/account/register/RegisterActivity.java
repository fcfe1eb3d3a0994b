/*
 * Runs user self-registration. The user enters a phone number, requests an SMS code, then submits
 * the code, a password and an optional invite code. The commit button is unclickable and grey
 * whenever the agreement box is unticked. A successful register call chains into login with the
 * same credentials, then a user-info fetch, which routes to city selection or the home screen. A
 * self-reposting Runnable, driven by bWait and waitSecond, counts down a 120-second lock on the
 * code button and is removed in onDestroy. Leaving through the title-bar left button or the back
 * key reopens LoginActivity.
 */
package com.calnovan.xinleju.business.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.RegisterResponse;
import com.calnovan.xinleju.business.account.entity.TokenInfoResponse;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.account.entity.VerifyCodeResponse;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.event.LoginFinishedEvent;
import com.calnovan.xinleju.framework.browser.Browser;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.Helper;

import de.greenrobot.event.EventBus;

public final class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RegisterActivity.class.getSimpleName();
	
	/**
	 * Number of one-second ticks the code button stays locked after a request.
	 */
	private static final int WAIT = 120;
	
	private AQuery aq;
	/**
	 * True while the countdown runs; a tap on the code button is ignored while it is set.
	 */
	private boolean bWait = false;
	private int waitSecond = WAIT;
	/**
	 * Built in initData; it reposts itself once per second while counting down.
	 */
	private Runnable waitRun;

	private Button commitButton;
	
	private CheckBox registerCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("用户注册");
		addContentView(R.layout.o2o_regit);
		this.getContentView().getRightBtn().setVisibility(View.GONE);
		findViewById(R.id.o2o_regit_obtain_code).setOnClickListener(this);
		commitButton = (Button)findViewById(R.id.o2o_regit_commit_btn);
		commitButton.setOnClickListener(this);
		findViewById(R.id.tv_register_protocal).setOnClickListener(this);
		registerCheckBox = (CheckBox)findViewById(R.id.cb_register);
		registerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking the agreement box restores the commit button's click and yellow look;
				// unticking disables it and greys it out.
				if(isChecked){
					commitButton.setClickable(true);
					commitButton.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
				}else{
					commitButton.setClickable(false);
					commitButton.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_gray);
				}
			}
		});
		// aq must exist before the click handlers and waitRun read views through it.
		aq = new AQuery(this);
		initData();	
	}
	@Override
	public void onClick(View v) {
		String sPhone = null;
		String sVerifyCode = null;
		String sPassword = null;
		String sInviteCode = null;
		switch(v.getId()){
		case R.id.o2o_regit_obtain_code:
			// Taps during an active countdown do nothing, so only one code request runs per lock
			// period.
			if( !bWait){
				sPhone = aq.id(R.id.o2o_regit_phone_edit).getText().toString().trim();
				if (TextUtils.isEmpty(sPhone)) {
					CustomToast.makeText(this, "请输入手机号！", 3500).show();
					return;
				}
				
				// An empty number and a malformed number both get the same prompt.
				if (!Helper.isPhoneNumber(sPhone)) {
					CustomToast.makeText(this, "请输入手机号！", 3500).show();
					return;
				}
				
				String sTip = String.format(getString(R.string.verify_sms), sPhone);
				CustomToast toast = CustomToast.makeText(this, sTip, 3500);
				toast.show();
				// The lock starts as soon as the request is sent, before its result arrives. The
				// first tick after one second shows 119. After 120 ticks waitSecond is 0, and the
				// next tick unlocks the button, about 121 s after the tap.
				bWait = true;
				waitSecond = WAIT;
				getVerifyCode(sPhone);
				AQUtility.postDelayed(waitRun, 1000);
				
				AQuery obtainCode = aq.id(R.id.o2o_regit_obtain_code);
				TextView textView = obtainCode.getTextView();
				textView.getPaint().getFlags();
			}
			break;
		case R.id.tv_register_protocal:
			// Opens the terms and privacy page in the in-app browser.
			Browser.startBrowserActivity(this, "条款和隐私协议", "http://www.community-app.example/xieyi.html");
			break;
		case R.id.o2o_regit_commit_btn:
			sPhone = aq.id(R.id.o2o_regit_phone_edit).getText().toString().trim();
			if (TextUtils.isEmpty(sPhone)) {
				CustomToast.makeText(this, "请输入手机号！", 3500).show();
				return;
			}
			
			if (!Helper.isPhoneNumber(sPhone)) {
				CustomToast.makeText(this, "请输入手机号！", 3500).show();
				return;
			}
			
			// The verification code is only checked for being non-empty; the server validates it.
			sVerifyCode = aq.id(R.id.o2o_regit_verifycode_text).getText().toString().trim();
			if (TextUtils.isEmpty(sVerifyCode)) {
				CustomToast.makeText(this, "请输入验证码！", 3500).show();
				return;
			}
			
			sPassword = aq.id(R.id.o2o_regit_password_text).getText().toString().trim();
			if (TextUtils.isEmpty(sPassword)) {
				CustomToast.makeText(this, "请输入6-20位密码！", 3500).show();
				return;
			}
			
			// Passwords shorter than 6 characters are rejected here; for example, "12345" stops at
			// this check.
			if (sPassword.length() < 6) {
				CustomToast.makeText(this, "注册失败 请输入6-20位密码！", 3500).show();
				return;
			}
			
			// The invite code may be empty and is passed on unchanged.
			sInviteCode = aq.id(R.id.o2o_regit_invitecode_text).getText().toString().trim();
			register(sPhone, sPassword, sVerifyCode, sInviteCode);
			break;
		}
	}
	
	private void initData() {
		waitRun = new Runnable() {
			@Override
			public void run() {
				// Each tick decrements and reposts only while bWait is set. The tick posted by
				// initData finds bWait false and so stops without reposting, unless a code was
				// requested within that first second.
				if (waitSecond > 0) {
					if (bWait) {
						waitSecond--;
						AQUtility.postDelayed(waitRun, 1000);
						aq.id(R.id.o2o_regit_obtain_code).text(getWaitString());
					}
				} else {
					bWait = false;
					// At zero the lock clears and the button shows the resend text in dark colour
					// with an underline.
					aq.id(R.id.o2o_regit_obtain_code).text(R.string.resend).textColor(getResources().getColor(R.color.clr_222222))
					.getTextView().getPaint().setUnderlineText(true);
				}
			}
		};
		AQUtility.postDelayed(waitRun, 1000);
	}
	
	private String getWaitString() {
		// Formats the resend_wait string with the remaining seconds.
		String sWait = this.getResources().getString(R.string.resend_wait, waitSecond);
		return sWait;
	}
	
	
	private void getVerifyCode(final String phone) {
		final ProgressDialog progressDialog = Request.getProgressDialog(this, "获取中");
		AccountRequest.getVerifyCode(this, phone, new AjaxCallback<VerifyCodeResponse>() {
			@Override
			public void callback(String url, VerifyCodeResponse response, AjaxStatus status) {
				// The progress dialog is closed first on every path. A null response shows a toast
				// that depends on network availability. A code other than "success" shows the
				// server message or a fallback. On success nothing more happens, since the
				// countdown is already running.
				progressDialog.dismiss();
				if (response == null) {
					if (!Environment.getInstance().isNetworkAvailable()) {
						CustomToast.makeText(RegisterActivity.this, "无网络连接", 2000).show();
					} else {
						CustomToast.makeText(RegisterActivity.this, "网络错误，请重试！", 2000).show();
					}
					return;
				}
				if (!"success".equals(response.getCode())) {
					String message = response.getMessage();
					if (TextUtils.isEmpty(message)) {
						message = "获取验证码失败";
					}
					CustomToast.makeText(RegisterActivity.this, message, 2000).show();
					return;
				}
			}
		});
	}
	
	private void register(final String phone, final String password, final String verifyCode, final String invitationCode) {
		final ProgressDialog progressDialog = Request.getProgressDialog(this, "注册中");
		AccountRequest.register(this, phone, password, verifyCode, invitationCode, 
				new AjaxCallback<RegisterResponse>() {
			@Override
			public void callback(String url, RegisterResponse response, AjaxStatus status) {
				// Success is judged by HTTP status 200, not by the response code. Each failure
				// path shows a toast and closes its own progress dialog.
				if (response == null) {
					if (!Environment.getInstance().isNetworkAvailable()) {
						CustomToast.makeText(RegisterActivity.this, "无网络连接", 2000).show();
					} else {
						CustomToast.makeText(RegisterActivity.this, "网络错误，请重试！", 2000).show();
					}
					progressDialog.dismiss();
					return;
				} 
				if (status.getCode() != 200) {
					String message = response.getMessage();
					// A duplicate-entity code is replaced by a "phone number already registered"
					// message.
					if ("EntityAlreadyExists".equals(response.getCode())) {
						message = "当前手机号已被注册!";
					}
					if (TextUtils.isEmpty(message)) {
						message = "注册失败";
					}
					CustomToast.makeText(RegisterActivity.this, message, 2000).show();
					progressDialog.dismiss();
					return;
				}
				progressDialog.dismiss();
				// Registration succeeded, so the same phone and password are used to log in
				// automatically.
				login(phone, password);
			}
		});
	}
	
	private void login(final String phone, final String password) {
		final ProgressDialog progressDialog = Request.getProgressDialog(this, "登录中");
		AccountRequest.login(this, phone, password, new AjaxCallback<TokenInfoResponse>() {
			@Override
			public void callback(String url, TokenInfoResponse response, AjaxStatus status) {
				super.callback(url, response, status);
				if (response == null) {
					if (!Environment.getInstance().isNetworkAvailable()) {
						CustomToast.makeText(RegisterActivity.this, "登录失败 请检查您的网络设置", 2000).show();
					} else {
						CustomToast.makeText(RegisterActivity.this, "服务器繁忙 请稍后再试", 2000).show();
					}
					progressDialog.dismiss();
					return;
				} 
				if (status.getCode() != 200) {
					String message = response.getMessage();
					if (TextUtils.isEmpty(message)) {
						message = "登录失败";
					}
					CustomToast.makeText(RegisterActivity.this, message, 2000).show();
					progressDialog.dismiss();
					return;
				}
				
				// The token is kept both in memory and in the "common" preferences before user
				// info is requested.
				GlobalConstants.token = response.getToken();
				SharedPreferencesUtil.setString("common",
						"token",response.getToken());
				// The login progress dialog is handed on and stays visible until the user-info
				// request finishes.
				getUserInfo(progressDialog);
			}
		});
	}
	
	private void getUserInfo(final ProgressDialog progressDialog) {
		AccountRequest.getMyInfo(this, new AjaxCallback<UserInfoResponse>() {
			@Override
			public void callback(String url, UserInfoResponse response, AjaxStatus status) {
				if (response == null) {
					if (!Environment.getInstance().isNetworkAvailable()) {
						CustomToast.makeText(RegisterActivity.this, "登录失败 请检查您的网络设置", 2000).show();
					} else {
						CustomToast.makeText(RegisterActivity.this, "服务器繁忙 请稍后再试", 2000).show();
					}
					progressDialog.dismiss();
					return;
				}
				if (status.getCode() != 200) {
					String message = response.message;
					if (TextUtils.isEmpty(message)) {
						message = "登陆失败";
					}
					CustomToast.makeText(RegisterActivity.this, message, 2000).show();
					progressDialog.dismiss();
					return;
				}
				// The auth type is only initialised when the response carries a current domain.
				if(response.current_domain!=null){
					GlobalConstants.initUserAuthType(response);
				}
				GlobalConstants.saveMyInfo(response);
				progressDialog.dismiss();
				// 业主且没有保存的小区信息时先选择城市，否则进入主页
				String community = SharedPreferencesUtil.getString("common", GlobalConstants.token + "community_id", null);
				DebugLog.e("community", community+"  "+GlobalConstants.idType);
				if(GlobalConstants.idType==GlobalConstants.ID_REGISTER && TextUtils.isEmpty(community)){//业主
					Intent intent = new Intent(RegisterActivity.this,AttestationSelectCityActivity.class);
					intent.putExtra("isLogin", true);
					startActivity(intent);
				}else {
					Intent intent = new Intent(RegisterActivity.this,IndexActivity.class);
					startActivity(intent);
				}
				// Other screens are told that login finished; then this activity closes, since the
				// next screen is already started.
				EventBus.getDefault().post(new LoginFinishedEvent());
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Clearing bWait stops any tick that still runs from reposting, and removePost drops a
		// pending tick.
		bWait = false;
		AQUtility.removePost(waitRun);
		super.onDestroy();
	}
	
	@Override
	public void onLeftBtnClick() {
		// Both the title-bar left button and the back key bring LoginActivity forward before the
		// base class handles the event.
		launchLoginActivity();
		super.onLeftBtnClick();
	}
	
	@Override
	public void onBackPressed() {
		launchLoginActivity();
		super.onBackPressed();
	}
	
	private void launchLoginActivity() {
		DebugLog.d(TAG, "launchLoginActivity()");
		Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
		// CLEAR_TOP together with SINGLE_TOP reuses an existing LoginActivity in the task and
		// removes the activities above it, instead of stacking a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}
}
