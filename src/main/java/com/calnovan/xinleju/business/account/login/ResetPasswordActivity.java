/*
 * Resets a forgotten password from a phone number, an SMS verification code and a new password.
 * initDisplay prefills the phone from the "phone" extra and wires the get-code button, which sends
 * the code request and starts a countdown driven by the waitRun runnable built in initData. bWait
 * and waitSecond are the countdown state shared by the click handler and waitRun. The header's
 * "完成" button validates the three fields and calls resetPassword. On success, and on back,
 * LoginActivity is brought forward with clearing flags, and onDestroy cancels any pending tick.
 */
package com.calnovan.xinleju.business.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.ModifyPasswordResponse;
import com.calnovan.xinleju.business.account.entity.VerifyCodeResponse;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.Helper;

/**
 * 忘记密码页面
 * 
 */
public final class ResetPasswordActivity extends Activity {
	private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    private AQuery aq;

    /**
     * Countdown length in ticks of 1000 ms each, so 120 gives about two minutes before another
     * code can be requested.
     */
    private final static int WAIT = 120;

    /**
     * True while a countdown runs; it blocks repeat code requests and is the condition that lets
     * waitRun keep rescheduling itself.
     */
    private boolean bWait = false;

    /**
     * Remaining ticks, reset to WAIT on each new request and decremented once per run of waitRun.
     */
    private int waitSecond = WAIT;
    /**
     * Created in initData; the get-code click posts it and onDestroy removes it.
     */
    private Runnable waitRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o2o_forget_password);
        aq = new AQuery(this);
        
        initHeader();
        initDisplay();
        // initData runs inside onCreate, before any click can be handled, so waitRun is set by the
        // time the get-code button posts it.
        initData();
    }

    private void initHeader() {
        HeaderUtils header = new HeaderUtils(aq,"密码重置");
        header.setLeftImage(R.drawable.header_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DebugLog.d(TAG, "onClick()");
				onBackPressed();
			}
		});
        
        // Validation order is empty phone, phone format, empty code, empty password, password
        // under 6 characters; only the first failure is shown and nothing is sent, so a
        // 5-character password stops at the length check.
        header.setRightText("完成", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String phoneNumber = aq.id(R.id.o2o_regit_phone_edit).getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    CustomToast.makeText(ResetPasswordActivity.this, "请输入手机号！", 3500).show();
                } else if (!Helper.isPhoneNumber(phoneNumber)) {
                    CustomToast.makeText(ResetPasswordActivity.this, "请输入手机号！", 3500).show();
                } else {
                    String verifyCode = aq.id(R.id.o2o_regit_verifycode_text).getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        CustomToast.makeText(ResetPasswordActivity.this, "请输入验证码！", 3500).show();
                    } else {
                        String password = aq.id(R.id.o2o_regit_password_text).getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            CustomToast.makeText(ResetPasswordActivity.this, "请输入6-20位密码！", 3500).show();
                        } else if (password.length() < 6) {
                            CustomToast.makeText(ResetPasswordActivity.this, "注册失败 请输入6-20位密码！", 3500).show();
                        } else {
                            resetPassword(phoneNumber, password, verifyCode);
                        }
                    }
                }
            }
        });

    }

    private void initDisplay() {
        // Filled when LoginActivity passes the phone the user had already typed.
        String phoneNumber = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phoneNumber)) {
            aq.id(R.id.o2o_regit_phone_edit).text(phoneNumber);
        }
        aq.id(R.id.o2o_regit_obtain_code).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks during a countdown are ignored, so a new request can only follow after
                // waitRun clears bWait.
                if (!bWait) {
                    String phoneNumber = aq.id(R.id.o2o_regit_phone_edit).getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        CustomToast.makeText(ResetPasswordActivity.this, "请输入手机号！", 3500).show();
                    } else if (!Helper.isPhoneNumber(phoneNumber)) {
                        CustomToast.makeText(ResetPasswordActivity.this, "请输入手机号！", 3500).show();
                    } else {
                        String msg = String.format(getString(R.string.verify_sms), phoneNumber);
                        CustomToast.makeText(ResetPasswordActivity.this, msg, 3500).show();
                        // The countdown state is set and the first tick posted right away,
                        // whatever the later result of getVerifyCode.
                        bWait = true;
                        waitSecond = WAIT;
                        getVerifyCode(phoneNumber);
                        AQUtility.postDelayed(waitRun, 1000);
                    }
                }
            }
        });

    }

    private void initData() {
        // Each run with time left and bWait set decrements, reschedules itself 1000 ms later and
        // shows the new count, so the label first reads 119. Once waitSecond is 0, the next run
        // clears bWait and restores the resend label without rescheduling. A run with bWait false
        // and time left just stops.
        waitRun = new Runnable() {

            @Override
            public void run() {
                if (waitSecond > 0) {
                    if (bWait) {
                        --waitSecond;
                        AQUtility.postDelayed(waitRun, 1000);
                        aq.id(R.id.o2o_regit_obtain_code).text(getWaitString());
                    }
                } else {
                    bWait = false;
                    aq.id(R.id.o2o_regit_obtain_code).text(R.string.resend).textColor(getResources().getColor(R.color.clr_222222)).getTextView()
                            .getPaint().setUnderlineText(true);
                }
            }

        };
        // At start-up bWait is false, so this first run does nothing and does not repost; the real
        // countdown is started by the get-code click.
        AQUtility.postDelayed(waitRun, 1000);
    }

    private String getWaitString() {
        // waitSecond is the format argument of resend_wait and is read after the decrement.
        return getResources().getString(R.string.resend_wait, waitSecond);
    }

    private void getVerifyCode(String phoneNumber) {
        final ProgressDialog progressDialog = Request.getProgressDialog(this, "获取中");
        AccountRequest.getVerifyCode(this, phoneNumber, new AjaxCallback<VerifyCodeResponse>() {
            @Override
            public void callback(String url, VerifyCodeResponse response, AjaxStatus status) {
                // Only a null body or a code other than "success" gives feedback; success is
                // silent because the click already showed the toast naming the phone.
                progressDialog.dismiss();
                if (null == response) {
                    if (!Environment.getInstance().isNetworkAvailable()) {
                        CustomToast.makeText(ResetPasswordActivity.this, "无网络连接", 2000).show();
                    } else {
                        CustomToast.makeText(ResetPasswordActivity.this, "网络错误，请重试！", 2000).show();
                    }
                } else {
                    if (!"success".equals(response.getCode())) {
                        String errorMsg = response.getMessage();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "获取验证码失败";
                        }
                        CustomToast.makeText(ResetPasswordActivity.this, errorMsg, 2000).show();
                    }

                }
            }
        });
    }

    private void resetPassword(String phoneNumber, String newPassword, String verifyCode) {
        final ProgressDialog progressDialog = Request.getProgressDialog(this, "修改中");
        AccountRequest.resetPassword(this, phoneNumber, newPassword, verifyCode, new AjaxCallback<ModifyPasswordResponse>() {
            @Override
            public void callback(String url, ModifyPasswordResponse response, AjaxStatus status) {
                progressDialog.dismiss();
                if (null == response) {
                    if (!Environment.getInstance().isNetworkAvailable()) {
                        CustomToast.makeText(ResetPasswordActivity.this, "无网络连接", 2000).show();
                    } else {
                        CustomToast.makeText(ResetPasswordActivity.this, "网络错误，请重试！", 2000).show();
                    }
                } else {
                    // Success needs both HTTP 200 and a "success" code; anything else falls into
                    // the error branch.
                    if (status.getCode() == 200 && "success".equals(response.getCode())) {
                        CustomToast.makeText(ResetPasswordActivity.this, "密码重置成功，请重新登录", 2000).show();
                        launchLoginActivity();
                        finish();
                    } else {
                        String errorMsg = response.getMessage();
                        // Code "403" replaces any server message with the invalid-code text; a
                        // message still empty after that falls back to a fixed one.
                        if ("403".equals(response.getCode())) {
                            errorMsg = "无效的验证码";
                        }
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "重置密码失败";
                        }
                        CustomToast.makeText(ResetPasswordActivity.this, errorMsg, 2000).show();
                    }

                }
            }
        });
    }

	@Override
	protected void onDestroy() {
		// Removing the pending tick stops waitRun from touching views after the activity is gone.
		AQUtility.removePost(waitRun);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		DebugLog.d(TAG, "onBackPressed()");
		// Login is started before super finishes this screen, so back lands on login whichever way
		// this screen was opened.
		launchLoginActivity();
		super.onBackPressed();
	}
	
	private void launchLoginActivity(){
		DebugLog.d(TAG, "launchLoginActivity()");
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on the stack and drops the
        // screens above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
	}
}
