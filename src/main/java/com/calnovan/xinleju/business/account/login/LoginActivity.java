/*
 * Drives the phone-and-password sign-in screen and the routes that branch off it. onCreate binds
 * four buttons to onClick, which either validates input and starts login or opens the guest,
 * registration or password-reset screens. A successful login stores the returned token in
 * GlobalConstants and in the "common" preferences, then chains into getUserInfo. getUserInfo keeps
 * the same progress dialog open until the profile arrives, then chooses between city selection and
 * the index screen. The back key consults timeIntervalChecker to decide whether a press only warns
 * or leaves the app.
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
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.TokenInfoResponse;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.account.register.RegisterActivity;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.common.event.LoginFinishedEvent;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.Helper;
import com.calnovan.xinleju.framework.util.TimeIntervalChecker;

import de.greenrobot.event.EventBus;

/**
 * 登录页面
 * 
 */
public final class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private AQuery aQuery;
    /**
     * Built with 1000; onBackPressed asks it whether the current press should only warn or should
     * exit.
     */
    private TimeIntervalChecker timeIntervalChecker = new TimeIntervalChecker(1000);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o2o_login);
        aQuery = new AQuery(this);
        
        // All four buttons share this activity as listener, so onClick dispatches on the view id;
        // a new button needs both a binding here and a case there.
        aQuery.id(R.id.o2o_login_btn).clicked(this);
        aQuery.id(R.id.o2o_login_tourist).clicked(this);
        aQuery.id(R.id.o2o_login_regit).clicked(this);
        aQuery.id(R.id.o2o_login_forget).clicked(this);
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.o2o_login_btn:
                // 登录
                String userName = aQuery.id(R.id.o2o_login_name_text).getText().toString().trim();
                String userPwd = aQuery.id(R.id.o2o_login_password_text).getText().toString().trim();
                login(userName, userPwd);
                break;
            case R.id.o2o_login_tourist:
                // 游客登录
                IndexActivity.clearLogin();
                Intent intent = new Intent(this, AttestationSelectCityActivity.class);
                intent.putExtra("isLogin", true);
                startActivity(intent);
                finish();
                break;
            case R.id.o2o_login_regit:
                // 注册
                Intent intent1 = new Intent(this, RegisterActivity.class);
                // Registration is stacked over this screen without finishing it, so back returns
                // to login.
                startActivity(intent1);
                break;
            case R.id.o2o_login_forget:
                // 忘记密码
                Intent intent2 = new Intent(this, ResetPasswordActivity.class);
                String preUserName = aQuery.id(R.id.o2o_login_name_text).getText().toString().trim();
                // A typed phone number is handed over as the "phone" extra, which
                // ResetPasswordActivity puts into its phone field; an empty one is not sent.
                if (!TextUtils.isEmpty(preUserName)) {
                    intent2.putExtra("phone", preUserName);
                }
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
    
    /**
     * 登录接口
     * 
     * @param userName
     * @param userPwd
     */
    private void login(String userName, String userPwd) {
        // Checks run in order: empty phone, malformed phone, empty password; only the first
        // failing check shows a toast and no request is sent, so a malformed phone with an empty
        // password shows only the malformed-phone toast.
        if (TextUtils.isEmpty(userName)) {
            CustomToast.makeText(this, "请输入手机号！", 3500).show();
        } else if (!Helper.isPhoneNumber(userName)) {
            CustomToast.makeText(this, "请输入正确手机号！", 3500).show();
        } else if (TextUtils.isEmpty(userPwd)) {
            CustomToast.makeText(this, "请输入密码！", 3500).show();
        } else {
            // The dialog belongs to the whole login chain: each failure branch below dismisses it,
            // while on success it is passed on to getUserInfo, which dismisses it.
            final ProgressDialog progressDialog = Request.getProgressDialog(this, "登录中");
            AccountRequest.login(this, userName, userPwd, new AjaxCallback<TokenInfoResponse>() {
                
                @Override
                public void callback(String url, TokenInfoResponse token, AjaxStatus status) {
                    super.callback(url, token, status);
                    // A null body is treated as a transport failure; the toast then only
                    // distinguishes no network from a server-side problem.
                    if (null == token) {
                        if (!Environment.getInstance().isNetworkAvailable()) {
                            CustomToast.makeText(LoginActivity.this, "登录失败 请检查您的网络设置", 2000).show();
                        } else {
                            CustomToast.makeText(LoginActivity.this, "服务器繁忙 请稍后再试", 2000).show();
                        }
                        progressDialog.dismiss();
                    } else {
                        if (status.getCode() == 200) {
                            // The token is kept both in memory and in the "common" preferences
                            // before the profile is fetched; getUserInfo builds its community key
                            // from GlobalConstants.token, so this must come first.
                            GlobalConstants.token = token.getToken();
                            SharedPreferencesUtil.setString("common", "token",
                                    token.getToken());
                            getUserInfo(progressDialog);
                        } else {
                            // A body with a non-200 status is read for its code: "not_found" and
                            // "wrong_password" get specific messages, anything else the generic
                            // one.
                            String message = "登录失败";
                            if ("not_found".equals(token.getCode())) {
                                message = "不存在此用户";
                            } else if ("wrong_password".equals(token.getCode())) {
                                message = "您输入的密码不正确";
                            }
                            CustomToast.makeText(LoginActivity.this, message, 2000).show();
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * 获取个人信息
     * 
     * @param progressDialog
     */
    private void getUserInfo(final ProgressDialog progressDialog) {
        // Second step of login, run only after a 200 token response; the inherited dialog is
        // dismissed as soon as any answer arrives, then on success the profile is saved and the
        // next screen picked.
        AccountRequest.getMyInfo(this, new AjaxCallback<UserInfoResponse>() {
            
            @Override
            public void callback(String url, UserInfoResponse info, AjaxStatus status) {
                progressDialog.dismiss();
                if (null == info) {
                    if (!Environment.getInstance().isNetworkAvailable()) {
                        CustomToast.makeText(LoginActivity.this, "登录失败 请检查您的网络设置", 2000).show();
                    } else {
                        CustomToast.makeText(LoginActivity.this, "服务器繁忙 请稍后再试", 2000).show();
                    }
                } else {
                    if (status.getCode() == 200) {
                        // The auth type is derived only when the profile carries current_domain;
                        // saveMyInfo runs either way.
                        if (info.current_domain != null) {
                            GlobalConstants.initUserAuthType(info);
                        }
                        GlobalConstants.saveMyInfo(info);
                        // The community id is stored per token, under the token followed by
                        // "community_id", so a choice saved for another token is not found; null
                        // means none saved.
                        String communityId = SharedPreferencesUtil.getString("common",
                                GlobalConstants.token + "community_id", null);
                        // Only a user whose idType is ID_REGISTER and who has no saved community
                        // goes to city selection; every other case goes to the index screen.
                        if (GlobalConstants.idType == GlobalConstants.ID_REGISTER && TextUtils.isEmpty(communityId)) {
                            // 尚未选择小区时进入选择城市页面
                            Intent intent = new Intent(LoginActivity.this, AttestationSelectCityActivity.class);
                            intent.putExtra("isLogin", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                            startActivity(intent);
                        }
                        // Login is finished on both success routes, and LoginFinishedEvent is
                        // posted to EventBus 500 ms afterwards through AQUtility.
                        finish();
                        AQUtility.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new LoginFinishedEvent());
                            }
                        }, 500);
                    } else {
                        // The server message is shown when present, otherwise a fixed fallback
                        // text.
                        String errorMsg = info.message;
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "登陆失败";
                        }
                        CustomToast.makeText(LoginActivity.this, errorMsg, 2000).show();
                    }
                }
            }
        });
        
    }
    @Override
    public void onBackPressed() {
        DebugLog.d(TAG, "onBackPressed()");
        // When timeIntervalChecker.isMoreThan() is true the press only warns; otherwise the app is
        // left through InitActivity.exit instead of plain back navigation.
        if (timeIntervalChecker.isMoreThan()) {
            CustomToast.makeText(this, "再点击一次退出程序！", 3500).show();
        }
        else {
	        InitActivity.exit(this);
        }
    }
}
