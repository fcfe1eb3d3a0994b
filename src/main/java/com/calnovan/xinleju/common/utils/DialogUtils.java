package com.calnovan.xinleju.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具
 */
public class DialogUtils {

	/**
	 * Builds, without showing it, a dialog listing items. listener receives the tapped index as
	 * "which", and the dialog closes after the tap.
	 */
	public static AlertDialog listDialgo(Context context, String[] items, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setItems(items, listener).create();
	}
}
