/*
 * WebView set up for the app's H5 shop pages, with JavaScript, DOM storage, database and
 * geolocation turned on. Web contents debugging is turned on only for debuggable builds. The page
 * client shows a loading dialog while a page loads and opens a call confirmation for tel: links.
 * On a load failure it swaps in an error layout with reload and back buttons. After each page load
 * it shows or hides the index tab bar depending on whether the cart page is shown. The chrome
 * client turns script alerts into native dialogs and logs console output. onKeyDown maps the back
 * key on certain shop URLs to fixed destination pages before falling back to history.
 */
package com.calnovan.xinleju.framework.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

/**
 * 浏览器WebView
 * 
 * 
 */
public final class BrowserView extends WebView {

	private static final String TAG = BrowserView.class.getSimpleName();

	/**
	 * Base URL for the pages that the back-key rules load. It is read once, when the class is
	 * initialized, so the application config must be ready before the first BrowserView is
	 * created.
	 */
	private static final String H5_BACK_BASE_URL = MainApplication
			.getInstance().getConfig().getURLShopBase();

	private Context mContext;

	private LayoutInflater inflater;

	/** 当前页面的URL，页面开始时在UI线程记下，供Javascript接口在其线程读取 */
	volatile String pageUrl;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BrowserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public BrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public BrowserView(Context context) {
		super(context);
		init(context);
	}

	private static boolean isSet = false;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private final void init(Context context) {
		mContext = context;
		// 开启webview调试
		if (!isSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		// 启用JavaScript
		getSettings().setJavaScriptEnabled(true);
		// Lets page scripts open windows through window.open without a user gesture.
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Linux; Android 4.2.1;) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12A365 Xyre/1.0");
		// 启用插件
		getSettings().setPluginState(WebSettings.PluginState.ON);
		// 启用DOM缓存
		getSettings().setDomStorageEnabled(true);
		// 启用网络数据库
		getSettings().setDatabaseEnabled(true);
		// 启用定位
		String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath();
		// Geolocation permission data is kept in the app-private "database" directory.
		getSettings().setGeolocationDatabasePath(databasePath);
		getSettings().setGeolocationEnabled(true);

		// 设置WebViewClient
		setWebViewClient(new MyWebViewClient());
		// 设置WebChromeClient
		setWebChromeClient(new MyWebChromeClient());

		// Used by the page client to inflate the network error layout.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 执行JavaScript
	 * 
	 * @param js
	 * @param jsMethodResultCallback
	 */
	@SuppressLint("NewApi")
	public final void loadJavaScript(String js,
			final JSResultCallback jsMethodResultCallback) {
		// From KitKat, the script's result is delivered through evaluateJavascript's
		// ValueCallback. If no callback was given, the result is dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			evaluateJavascript(js, new ValueCallback<String>() {

				@Override
				public void onReceiveValue(String value) {
					if (jsMethodResultCallback != null) {
						jsMethodResultCallback.onResult(value);
					}
				}

			});
		} else {
			// On older versions the script runs as a javascript: URL, which returns no value. From
			// JELLY_BEAN_MR1, the callback object is exposed to the page as
			// "jsMethodResultCallback" so the page can reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				addJavascriptInterface(jsMethodResultCallback,
						"jsMethodResultCallback");
			}
			loadUrl(new StringBuilder("javascript:").append(js).toString());
		}
	}

	/**
	 * Static, so it holds no reference to one BrowserView. Each callback takes its context from
	 * the WebView passed in.
	 */
	static final class MyWebChromeClient extends WebChromeClient {

		private MyWebChromeClient() {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			DebugLog.d(TAG, "onJsAlert() url = " + url + ", message = "
					+ message);

			// The JsResult is confirmed only when the native dialog reports its result, so the
			// page's alert call waits for the user. Returning true stops WebView from showing its
			// own alert. The view's context must be an Activity for the cast to work.
			JsAlertDialog dialog = new JsAlertDialog(
					(Activity) view.getContext(), message,
					new JsAlertDialog.OnResult() {

						@Override
						public void onResult() {
							result.confirm();
						}
					});
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			DebugLog.d(TAG, "onJsConfirm() url = " + url + ", message = "
					+ message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			if (url.startsWith("xyre:")) {
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		@Deprecated
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			super.onConsoleMessage(message, lineNumber, sourceID);
			DebugLog.d(TAG, "message = " + message + ", lineNumber = "
					+ lineNumber + ", sourceID = " + sourceID);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			DebugLog.d(TAG, "consoleMessage = " + consoleMessage);
			return super.onConsoleMessage(consoleMessage);
		}

	}

	/**
	 * An inner class, so it can record the outer view's pageUrl and use its inflater and context.
	 */
	private final class MyWebViewClient extends WebViewClient {

		/**
		 * At most one loading dialog is held at a time. A new page start, such as a redirect,
		 * dismisses the previous dialog before creating its own.
		 */
		private BrowserProgressDialog progressDialog;

		/**
		 * Guards progressDialog across the start, finish and error callbacks.
		 */
		private Object lock = new Object();

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DebugLog.d(TAG, "shouldOverrideUrlLoading() url = " + url);
			boolean ret = false;
			// The link must have at least 11 characters: "tel:" plus seven more. "tel:1234567"
			// opens the call dialog with "1234567", the text after the four-character prefix.
			// Shorter tel: links get default handling.
			if (url.startsWith("tel:") && url.length() >= 11) {
				ret = true;
				DebugLog.d(TAG, "shouldOverrideUrlLoading() tel");
				ConfirmCallDialog dialog = new ConfirmCallDialog(
						(Activity) view.getContext(), url.substring(4));
				dialog.show();
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DebugLog.d(TAG, "onPageStarted() url = " + url);
			pageUrl = url;

			synchronized (lock) {
				if (progressDialog != null) {
					progressDialog.dismiss(false);
				}
				// The cast requires this BrowserView to have been created with an Activity
				// context. Both hosts pass one.
				progressDialog = BrowserProgressDialog.createInstance(
						(Activity) getContext(), "加载中");
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DebugLog.d(TAG, "onPageFinished() url = " + url);

			synchronized (lock) {
				if (progressDialog != null) {
					progressDialog.dismiss(false);
					progressDialog = null;
				}
			}
			// This undoes the GONE that the error page's reload button sets before retrying.
			view.setVisibility(View.VISIBLE);
			// The cart page hides the index tab bar and every other page shows it. Both happen
			// only when the view lives in IndexActivity; the class-name check comes before the
			// cast.
			if (url.contains("goodsCart.html")) {
				DebugLog.i("12345", mContext.getClass().getSimpleName());
				if (mContext.getClass().getSimpleName()
						.equals("IndexActivity")) {
					((IndexActivity) mContext).hideTabBar(true);
				}
			} else {
				DebugLog.i("12345", mContext.getClass().getSimpleName());
				if (mContext.getClass().getSimpleName()
						.equals("IndexActivity")) {
					((IndexActivity) mContext).hideTabBar(false);
				}
			}
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode,
				String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DebugLog.d(TAG, "onReceivedError() errorCode = " + errorCode
					+ ", description = " + description + ", failingUrl = "
					+ failingUrl);

			synchronized (lock) {
				if (progressDialog != null) {
					progressDialog.dismiss(false);
					progressDialog = null;
				}
			}
			// Loading is stopped and any earlier error view is removed, so repeated failures never
			// stack layouts. The error layout is then added on top as a child of the WebView.
			view.stopLoading();
			view.removeAllViews();
			view.setVisibility(View.VISIBLE);
			// 显示网络错误页面
			View errView = inflater.inflate(R.layout.net_error_prompt, null);
			view.addView(errView);
			WebSettings webSettings = view.getSettings();
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			View reloadtv = errView.findViewById(R.id.reLoad_btn);
			reloadtv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reload hides the WebView, removes the error layout and retries the failed
					// URL. The view becomes visible again on the next page finish or error.
					view.setVisibility(View.GONE);
					view.removeAllViews();
					view.loadUrl(failingUrl);
				}
			});
			View back = errView.findViewById(R.id.err_back_imv);
			// Back closes the hosting activity, even when the view sits inside a fragment.
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Activity)getContext()).finish();
					
				}
			});
		}

	}
	
	/**
	 * Shared by all instances. The order-list back rule below applies only while this is true.
	 */
	public static boolean bIndex;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.d(TAG, "onKeyDown()");
		String url = getUrl();
		DebugLog.i("url==", url);
		// The back-key rules are tried in order and the first match wins. An order list URL that
		// carries a tab parameter goes back to the index at tab 3. Unlike the other rules, this
		// one also passes the key on to WebView's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && bIndex && !TextUtils.isEmpty(url) && url.contains("tab=")
				&& url.contains("orderList")) {
			Intent intent = new Intent(getContext(), IndexActivity.class);
			// 回到首页，并清除其上的Activity
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("EXTRA_INDEX_TAB_INDEX", 3);
			getContext().startActivity(intent);
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(url) && url.contains("addressListNum=")) {
			// argPosion points at the final "=" of "addressListNum=", so the next character is the
			// first character of the value. For "...addressListNum=0" it is "0", which leads to
			// order confirmation. Any other value, or nothing after the "=", leads to the address
			// list. Only one character is compared, so "10" counts as "1".
			int argPosion = url.indexOf("addressListNum=") + "addressListNum=".length() - 1;
			String sub = argPosion + 1 < url.length() ? new StringBuilder(String.valueOf(
					url.charAt(argPosion + 1))).toString() : "";
			if (sub.equals("0")) {
				loadUrl(new StringBuilder(String.valueOf(H5_BACK_BASE_URL)).append(
						"mall/shopH5/orderConfirm.html").toString());
			} else {
				loadUrl(new StringBuilder(String.valueOf(H5_BACK_BASE_URL)).append(
						"mall/shopH5/addressList.html?from=addAdress")
						.toString());
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(url) && url.contains("from=addAdress")) {
			loadUrl(new StringBuilder(String.valueOf(H5_BACK_BASE_URL)).append(
					"mall/shopH5/orderConfirm.html").toString());
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(url)
				&& url.contains("orderConfirm.html")) {
			// Order confirmation goes back to the cart with xljFrom=1 and hides the index tab bar
			// there. The next rule then catches that cart URL.
			loadUrl(new StringBuilder(String.valueOf(H5_BACK_BASE_URL)).append(
					"mall/shopH5/goodsCart.html?xljFrom=1").toString());
			if (mContext.getClass().getSimpleName().equals("IndexActivity")) {
				((IndexActivity) mContext).hideTabBar(true);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(url)
				&& url.contains("goodsCart.html?xljFrom=1")) {
			// Back from that cart page leaves the web flow and reopens the index at tab 3.
			Intent intent = new Intent(getContext(), IndexActivity.class);
			// 回到首页，并清除其上的Activity
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("EXTRA_INDEX_TAB_INDEX", 3);
			getContext().startActivity(intent);
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
			goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
