/*
 * Starts BrowserActivity by putting the title and URL into a Bundle under the "args" extra.
 * BrowserActivity reads that bundle back in onCreate to set its header and load the page.
 */
package com.calnovan.xinleju.framework.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 浏览器入口
 * 
 */
public final class Browser {
	
	private Browser() {}

	/**
	 * 打开浏览器Activity
	 * 
	 * @param activity
	 * @param title
	 * @param url
	 */
	public static void startBrowserActivity(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, BrowserActivity.class);
		
		Bundle args = new Bundle();
		// 标题
		args.putString("title_text", title);
		// URL
		args.putString("url", url);
		
		intent.putExtra("args", args);
		activity.startActivity(intent);
	}
	
}
