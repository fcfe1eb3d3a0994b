/*
 * Changes the account password. The OK button reads the old and new passwords, checks them
 * locally, then sends both through AccountRequest.changePassword while a progress dialog is shown.
 * The reply decides the outcome: no body gives a network message, HTTP 200 with body code
 * "success" closes the screen, and anything else shows the server message or a fallback.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.ModifyPasswordResponse;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.Environment;

public final class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改密码");
		getContentView().getRightBtn().setVisibility(View.GONE);
		addContentView(R.layout.modify_password_activity);

		findViewById(R.id.modify_password_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password_ok_btn:
			// 旧密码
			String oldPassword;
				EditText oldET = (EditText) findViewById(R.id.modify_password_old);
				// Both passwords are trimmed before every check and before being sent.
				oldPassword = oldET.getText().toString().trim();
				if(TextUtils.isEmpty(oldPassword)){
					CustomToast.makeText(this, "请输入旧密码", 3500L).show();
					return;
				}

			// 新密码
			EditText newET = (EditText) findViewById(R.id.modify_password_new);
			String str = newET.getText().toString().trim();
			if(TextUtils.isEmpty(str)){
				CustomToast.makeText(this, "请输入6-20位密码！", 3500L).show();
				return;
			}
			// Only the lower bound is enforced here: "abc12" (5 characters) is rejected, while
			// "abc123" passes.
			if (str.length() < 6) {
				CustomToast.makeText(this, "请输入6-20位密码！", 3500L).show();
				return;
			}
			// The comparison is on trimmed values, so " abc123 " and "abc123" count as the same
			// password.
			if(oldPassword.equals(str)){
				CustomToast.makeText(this, "新密码与旧密码一样了", 3500L).show();
				return;
			}
			
			final ProgressDialog progressDialog = Request.getProgressDialog(this, "修改中");
			AccountRequest.changePassword(this, oldPassword,str, new AjaxCallback<ModifyPasswordResponse>() {
				@Override
				public void callback(String url,
						ModifyPasswordResponse object, AjaxStatus status) {
					// The dialog is dismissed before any branch, so every outcome below closes it.
					super.callback(url, object, status);
					progressDialog.dismiss();
					// With no body, the current network state picks the message: no connection, or
					// a generic retry prompt.
					if (object == null) {
						if (!Environment.getInstance().isNetworkAvailable()) {
							CustomToast.makeText(ModifyPasswordActivity.this,
									"无网络连接", 2000L).show();
						} else {
							CustomToast.makeText(ModifyPasswordActivity.this,
									"网络错误，请重试！",
									2000L).show();
						}
						return;
					}
					int code = status.getCode();
					// Success needs HTTP 200 and the body code "success".
					if (code == 200 && "success".equals(object.getCode())) {
						CustomToast.makeText(ModifyPasswordActivity.this,
								"修改密码成功！", 2000L).show();
						finish();
					} else {
						String msg = object.getMessage();
						// Server code "403" replaces the server message with the invalid-code
						// text; an empty message falls back to the generic failure text.
						if ("403".equals(object.getCode())) {
							msg = "无效的验证码";
						}
						if (TextUtils.isEmpty(msg))
							msg = "重置密码失败";
						CustomToast.makeText(ModifyPasswordActivity.this, msg,
								2000L).show();
					}
				}
			});
			break;
		default:
			break;
		}
	}
}
