/*
 * Shows a blocking progress dialog for a request. The dialog cannot be closed with the back key,
 * so the caller must dismiss it when the request ends.
 */
package com.calnovan.xinleju.framework.net;

import android.app.Activity;

import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;

public final class Request {

	private Request() {
	}

	/**
	 * 显示一个不能取消的进度框，请求结束后由调用者关闭
	 */
	public static ProgressDialog getProgressDialog(Activity activity, String message) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}
}
