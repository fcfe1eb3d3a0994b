/*
 * Static helpers that build Intents to install a file, call or dial a number, or open wireless
 * settings. All go through start, which logs and swallows any exception from startActivity.
 */
package com.calnovan.xinleju.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

/**
 * 启动系统界面：安装包、拨号、网络设置
 */
public final class LauncherManager {

	private static final String TAG = LauncherManager.class.getSimpleName();

	private LauncherManager() {
	}

	public static void installAPK(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type; NEW_TASK lets a non-Activity context
		// start it.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent);
	}

	/**
	 * 直接呼出
	 */
	public static void call(Activity activity, String number) {
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission; a
		// SecurityException from it is caught in start. The number is appended to "tel:"
		// unchanged.
		start(activity, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	/**
	 * 打开拨号盘
	 */
	public static void dial(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// NEW_TASK lets any context open the dialer; dialling only fills in the number and needs
		// no call permission.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent);
	}

	public static void startNetSetting(Activity activity) {
		start(activity, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	private static void start(Context context, Intent intent) {
		try {
			// Failures such as no matching activity are logged and the method returns normally, so
			// callers cannot tell the launch failed.
			context.startActivity(intent);
		} catch (Exception e) {
			DebugLog.e(TAG, "start()", e);
		}
	}
}
