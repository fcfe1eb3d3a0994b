/*
 * Hosts a BrowserView in an activity and passes each browser call to a BrowserViewAdapter built
 * from the intent's "args" bundle. Back presses and the left header button first go through the
 * page's history. Once there is no history left, they finish the activity. When the activity is
 * destroyed, it posts the strings "refresh" and "shopRefresh" on the default EventBus, so
 * registered listeners can react to the browser closing.
 */
package com.calnovan.xinleju.framework.browser;

import android.content.Intent;
import android.os.Bundle;

import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * 浏览器Activity
 * 
 * 
 */
public final class BrowserActivity extends BaseActivity implements IBrowser {
	
	private static final String TAG = BrowserActivity.class.getSimpleName();
	
	private BrowserViewAdapter browserViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.d(TAG, "onCreate()");
		// The adapter's init reads the title and URL from the bundle and starts loading the page.
		// It may finish the activity at once if the URL is empty, so the content view is added
		// only after init has run.
		this.browserViewAdapter = new BrowserViewAdapter(this, new BrowserView(this), getIntent().getBundleExtra("args"));
		addContentView(
				this.browserViewAdapter.getBrowserView());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().post("refresh");
		EventBus.getDefault().post("shopRefresh");		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugLog.d(TAG, "onNewIntent()");
		// A relaunch reuses the existing adapter and WebView. Running init again with the new args
		// replaces the title, bridge and URL instead of adding a second view.
		this.browserViewAdapter.init(this, null, this.browserViewAdapter.getBrowserView(), intent.getBundleExtra("args"));
	}
	
	@Override
	public void loadUrl(String url) {
		if (this.browserViewAdapter != null) {
			this.browserViewAdapter.loadUrl(url);
		}
	}
	
	@Override
	public void loadJavaScript(String js, JSResultCallback jsMethodResultCallback) {
		if (this.browserViewAdapter != null) {
			this.browserViewAdapter.loadJavaScript(js, jsMethodResultCallback);
		}
	}
	
	@Override
	public void addJavascriptInterface(String javascriptObjName,
			IJavascriptInterface javaCallback) {
		if (this.browserViewAdapter != null) {
			this.browserViewAdapter.addJavascriptInterface(javascriptObjName, javaCallback);
		}
	}
	
	@Override
	public void onLeftBtnClick() {
		handleBack();
	}

	@Override
	public void handleBack() {
		// When the adapter can go back, it replays the back key through BrowserView's URL rules
		// rather than a plain history step. Otherwise the activity closes.
		if (this.browserViewAdapter != null && canGoBack()) {
			this.browserViewAdapter.handleBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean canGoBack() {
		return this.browserViewAdapter != null ? this.browserViewAdapter.canGoBack()
				: false;
	}
	
}
