/*
 * Centered loading dialog with two setups. The default customdialoglayout can be cancelled with
 * back. A caller-supplied view can be cancelled neither by back nor by an outside touch.
 */
package com.calnovan.xinleju.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calnovan.xinleju.R;

/**
 * 自定义加载对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		this.setContentView(R.layout.customdialoglayout);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
	}

	public CustomProgressDialog(Context context,View v) {
		super(context, R.style.CustomProgressDialog);
		this.setContentView(v);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	/* 设置当前加载对话框的文字内容 */
	public void setMessage(String strMessage) {
		// This view id must exist in the content view. With a custom view that lacks it,
		// findViewById returns null and setText throws a NullPointerException.
		TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
	}
}
