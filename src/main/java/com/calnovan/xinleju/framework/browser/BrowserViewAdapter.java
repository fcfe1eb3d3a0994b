/*
 * Shared logic behind BrowserActivity and BrowserFragment. It owns one BrowserView and applies a
 * launch bundle to it: the header title, a JavaScript bridge and the URL to load. Callers pass one
 * host and null for the other, and that host decides which header and bridge calls run. IBrowser
 * calls are forwarded to the view. Back is replayed as a back key, so BrowserView's URL rules
 * decide where it goes.
 */
package com.calnovan.xinleju.framework.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

/**
 * 浏览器ViewAdapter
 * 
 * 
 */
final class BrowserViewAdapter implements IBrowser {

	private static final String TAG = BrowserViewAdapter.class.getSimpleName();

	private BrowserView browserView;

	/**
	 * 构造方法
	 * 
	 * @param browserActivity
	 * @param browserView
	 * @param bundle
	 */
	BrowserViewAdapter(BrowserActivity browserActivity,
			BrowserView browserView, Bundle bundle) {
		init(browserActivity, null, browserView, bundle);
	}

	/**
	 * 构造方法
	 * 
	 * @param browserFragment
	 * @param browserView
	 * @param bundle
	 */
	BrowserViewAdapter(BrowserFragment browserFragment,
			BrowserView browserView, Bundle bundle) {
		init(null, browserFragment, browserView, bundle);
	}

	/**
	 * 初始化
	 * 
	 * @param browserActivity
	 * @param browserFragment
	 * @param browserView
	 * @param args
	 */
	void init(BrowserActivity browserActivity, BrowserFragment browserFragment,
			BrowserView browserView, Bundle args) {
		// The view reference is replaced on every init, which lets onNewIntent rerun init on the
		// same view.
		this.browserView = browserView;

		if (args == null) {
			args = new Bundle();
		}
		// These values override any bridge name or object the caller put in args. Each init
		// creates a fresh GlobalJavascriptInterface, exposed to script as "native".
		args.putString("javascript_obj_name", "native");
		args.putParcelable("java_obj", new GlobalJavascriptInterface());

		if (args != null) {
			// 处理标题
			String titleText = args.getString("title_text");
			// An empty or missing title hides the header for either host. A title is shown only
			// for an activity host, with the right button visible only when "needIM" is true
			// (default false).
			if (TextUtils.isEmpty(titleText)) {
				if (null != browserActivity) {
					browserActivity.getContentView().hideHeadView();
				} else if (null != browserFragment) {
					browserFragment.getContentView().hideHeadView();
				}
			} else if (null != browserActivity) {
				browserActivity.getContentView().showHeadView();
				browserActivity.getContentView().setTitle(titleText);
				boolean needIM = args.getBoolean("needIM", false);
				if (needIM) {
					browserActivity.getContentView().getRightBtn()
							.setVisibility(View.VISIBLE);
				} else {
					browserActivity.getContentView().getRightBtn()
							.setVisibility(View.GONE);
				}
			}

			// 处理Javascript
			String javascriptObjName = args.getString("javascript_obj_name");
			IJavascriptInterface javaCallback = args
					.getParcelable("java_obj");

			// The interface is registered before the loadUrl below, because WebView exposes added
			// objects only to pages loaded afterwards. The bridge's onCreate then receives the
			// host, the view and the args.
			if (!TextUtils.isEmpty(javascriptObjName) && javaCallback != null) {
				addJavascriptInterface(javascriptObjName, javaCallback);
				if (browserActivity != null) {
					javaCallback.onCreate(browserActivity, browserView, args);
				} else if (browserFragment != null) {
					javaCallback.onCreate(browserFragment, browserView, args);
				}
			}

			// 处理URL
			String url = args.getString("url");
			// An empty URL finishes an activity host and shows a 3.5-second toast saying the URL
			// is invalid. A fragment host is left without a page.
			if (TextUtils.isEmpty(url)) {
				if (null != browserActivity) {
					browserActivity.finish();
					CustomToast.makeText(browserActivity, "无效的URL",
							3500L).show();
				}
			} else {
				loadUrl(url);
			}

			DebugLog.d(TAG, "url = " + url);
			DebugLog.d(TAG, "name = " + javascriptObjName);
			DebugLog.d(TAG, "javaCallback = " + javaCallback);
		}
	}

	/**
	 * 获取浏览器视图
	 * 
	 * @return
	 */
	BrowserView getBrowserView() {
		return this.browserView;
	}

	@Override
	public void loadUrl(String url) {
		if (this.browserView != null) {
			this.browserView.loadUrl(url);
		}
	}

	@Override
	public void loadJavaScript(String js,
			JSResultCallback jsMethodResultCallback) {
		if (this.browserView != null) {
			this.browserView.loadJavaScript(js, jsMethodResultCallback);
		}
	}

	@Override
	public void addJavascriptInterface(String name,
			IJavascriptInterface javaCallback) {
		if (this.browserView != null) {
			this.browserView.addJavascriptInterface(javaCallback, name);
		}
	}

	@Override
	public void handleBack() {
		// 交由浏览器按返回键处理
		if (this.browserView != null) {
			// Replays the back key through BrowserView.onKeyDown with a null event, so the shop
			// URL rules run before a plain history step.
			this.browserView.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	@Override
	public boolean canGoBack() {
		return this.browserView != null ? this.browserView.canGoBack() : false;
	}

}
