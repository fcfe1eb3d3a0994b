package com.calnovan.xinleju.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.calnovan.xinleju.R;

/**
 * 加载中对话框（转圈加“加载中...”）。
 * Like any Dialog it can be cancelled with the back key and by a touch outside until the caller
 * changes that.
 */
public class WeiXinLoadingDialog extends Dialog {

	public WeiXinLoadingDialog(Context context) {
		super(context, R.style.WeiXinLoadingDialog);
		setContentView(R.layout.weixin_loading_dialog);
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Creates the dialog and shows it at once.
	 */
	public static WeiXinLoadingDialog show(Context context) {
		WeiXinLoadingDialog dialog = new WeiXinLoadingDialog(context);
		dialog.show();
		return dialog;
	}
}
