/*
 * Eager singleton that holds a Context from init. From it, it reads screen size from display
 * metrics, network state from ConnectivityManager, and version name and code from this package's
 * PackageInfo. It also gives the app's files path and the external storage root.
 */
package com.calnovan.xinleju.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * 运行环境：屏幕尺寸、网络状态、版本号和存放文件的目录。应用启动时先调用init。
 */
public final class Environment {

	private static final String TAG = Environment.class.getSimpleName();

	private static final Environment INSTANCE = new Environment();

	/**
	 * Null until init; every public getter dereferences it.
	 */
	private Context context;

	private Environment() {
	}

	public static Environment getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Keeps the application context when there is one, so the static singleton does not hold
		// the caller's context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not connected, counts as unavailable.
		return info != null && info.isConnected();
	}

	private PackageInfo getPackageInfo() {
		try {
			// Any failure is logged and becomes null, which the version getters turn into "" and
			// 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			DebugLog.e(TAG, "getPackageInfo()", e);
			return null;
		}
	}

	public String getMyVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public int getMyVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 应用自己存放文件的目录，结尾不带分隔符
	 */
	public String getMyDir() {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 外部存储的根目录；没有外部存储时用应用自己的目录
	 */
	public String getSDPath() {
		// Only the mounted state counts; any other storage state falls back to getMyDir.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			return android.os.Environment.getExternalStorageDirectory().getPath();
		}
		return getMyDir();
	}
}
