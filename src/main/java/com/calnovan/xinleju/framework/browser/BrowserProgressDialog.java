/*
 * Loading dialog that BrowserView's page client shows between page start and finish. It has no
 * transition animation and cannot be cancelled. Instances come only from createInstance, which
 * configures the dialog and shows it at once. The caller keeps the returned dialog so it can
 * dismiss it later.
 */
package com.calnovan.xinleju.framework.browser;

import android.app.Activity;
import android.view.animation.Animation;

import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;

/**
 * 浏览加载对话框
 * 
 * 
 */
final class BrowserProgressDialog extends ProgressDialog {

	private BrowserProgressDialog(Activity context) {
		super(context);
	}
	
	/**
	 * Returning null for both the in and out animations replaces the base class's default
	 * transitions.
	 */
	@Override
	protected Animation getDefaultInAnimation() {
		return null;
	}
	
	@Override
	protected Animation getDefaultOutAnimation() {
		return null;
	}
	
	/**
	 * 创建实例
	 * 
	 * @param activity
	 * @param msg
	 * @return
	 */
	public static BrowserProgressDialog createInstance(Activity activity, String msg) {
		BrowserProgressDialog progressDialog = new BrowserProgressDialog(activity);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		// The dim is kept light, and the window is a fixed 200 by 200 box.
		progressDialog.setDim(0.12F);
		progressDialog.setWindowWidth(200);
		progressDialog.setWindowHeight(200);
		
		progressDialog.show();
		return progressDialog;
	}

}
