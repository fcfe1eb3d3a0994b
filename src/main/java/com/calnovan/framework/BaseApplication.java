package com.calnovan.framework;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.androidquery.util.AQUtility;

/**
 * 应用基类：把应用的Context交给AQuery（网络请求、缓存目录和各工具类都从AQUtility.getContext()取）。
 */
public abstract class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AQUtility.setContext(this);
		AQUtility.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
