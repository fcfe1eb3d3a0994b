/*
 * Shows a web page in a pull-to-refresh WebView and lets the page drive parts of the app. start
 * passes the URL in the intent; onCreate reads it, initDisplay sets up the views and the WebView,
 * and the load runs afterwards. SampleWebViewClient routes each navigation through checkTel and
 * checkHappyleju, which can open a call dialog, open other screens or post EventBus events instead
 * of loading the link. MyChromeClient moves fullscreen video between the content layout and a
 * fullscreen layout, sharing myView and myCallBack with onBackPressed, and it asks the user before
 * granting a page geolocation access.
 */
package com.calnovan.xinleju.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.ui.AroundShopDetailActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.event.MainSwitchEvent;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.widget.LoadingDialog;
import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class AdActivity extends Activity {
	private static final String TAG = AdActivity.class.getSimpleName();
	private AQuery aq;
	private String url;

	private PullToRefreshWebView mPullRefreshWebView;
	private ViewGroup mWebLayout = null;
	private WebChromeClient chromeClient = null;
	/**
	 * Non-null exactly while a fullscreen custom view is shown; onBackPressed and both chrome
	 * callbacks test it.
	 */
	private View myView = null;
	private WebView mWebView = null;
	/**
	 * Saved together with myView and told when that view is hidden.
	 */
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private ViewGroup mFullScreenLayout;
	private LoadingDialog loadingDialog;
	private JsObject mJsObject;

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, AdActivity.class);
		if (url != null){
			try {
				// Re-decodes the string's bytes, taken in the default charset, as UTF-8. If that
				// throws, no extra is added, url stays null in onCreate and nothing loads.
				url = new String(url.getBytes(), "UTF-8");
				intent.putExtra("url", url);
			} catch (UnsupportedEncodingException e) {
				DebugLog.e(TAG, "",e);
			}
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_layout);
		aq = new AQuery(this);
		url = getIntent().getStringExtra("url");
		
		initDisplay();
		initData();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initDisplay() {
		aq.id(R.id.ad_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearWebView();
				AdActivity.this.finish();
			}
		});

		// Shown until the first onPageFinished cancels it.
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		loadingDialog.show();

		mFullScreenLayout = (ViewGroup) aq.id(R.id.fullscreenlayout).getView();
		mWebLayout = (ViewGroup) aq.id(R.id.ad_content_layout).getView();
		mPullRefreshWebView = (PullToRefreshWebView) aq.id(R.id.ad_webview).getView();
		mPullRefreshWebView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshWebView.getLoadingLayoutProxy(false, true).setPullLabel("");

		mWebView = mPullRefreshWebView.getRefreshableView();
		setWebViewSettings(mWebView);
		// The load is queued rather than run inline, and a null URL leaves the WebView empty.
		AQUtility.post(new Runnable() {

			@Override
			public void run() {
				if (url != null) {
					Log.i(TAG, "loadUrl : " + url);
					mWebView.loadUrl(url);
				}
			}
		});

	}
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebViewSettings(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.2.1;) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12A365 Xyre/1.0");
		// Routes link clicks to checkTel and checkHappyleju, and closes the loading dialog when a
		// page finishes.
		webview.setWebViewClient(new SampleWebViewClient());
		chromeClient = new MyChromeClient();
		webview.setWebChromeClient(chromeClient);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		mJsObject = new JsObject(this);
		// Pages see this object as window.WebViewJavascriptBridge, and only its annotated methods
		// are callable from script.
		webview.addJavascriptInterface(mJsObject, "WebViewJavascriptBridge");

		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		// Geolocation data is kept in the app-private database directory.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webview.getSettings().setGeolocationDatabasePath(dir);
		webview.getSettings().setGeolocationEnabled(true);
	}

	private void clearWebView() {
		if (mPullRefreshWebView != null) {
			// Loading a blank page replaces the current one, so its content is dropped before the
			// activity finishes.
			mPullRefreshWebView.getRefreshableView().loadUrl("about:blank");
		}
	}

	private void initData() {
	}

	private boolean checkTel(WebView view, String url) {
		// "tel:" is matched only as the scheme. The number is everything
		// after it, e.g. "tel:123" gives "123".
		int index = url.startsWith("tel:") ? 0 : -1;
		if (index >= 0) {
			String number = url.substring(index + 4);
			// Placing the call is left to ConfirmCallDialog, and the WebView never loads the tel
			// link.
			new ConfirmCallDialog(this, number).show();
			return true;
		}
		return false;
	}

	public boolean checkHappyleju(WebView view, String url) {
		url = url.toLowerCase();
		if (url.startsWith("happyleju://")) {
			URI uri = URI.create(url);
			String host = uri.getHost();
			HashMap<String, String> params = new HashMap<String, String>();
			List<NameValuePair> pairs = URLEncodedUtils.parse(uri, "utf-8");
			if (pairs != null && pairs.size() > 0) {
				for (NameValuePair pair : pairs) {
					params.put(pair.getName(), pair.getValue());
				}
			}
			if (params.size() == 0) return false;

			// Each host returns true only when its required parameter is present (im also when it
			// opens the IM screen); otherwise control falls through to false.
			if (host.equalsIgnoreCase("rc")) {
				String id = params.get("id");
				if (!TextUtils.isEmpty(id)) {
					return true;
				}
			} else if (host.equalsIgnoreCase("rent")) {
				String type = params.get("type");
				String id = params.get("id");
				if (!TextUtils.isEmpty(type)) {
					if (!TextUtils.isEmpty(id)) {
					}
					return true;
				}
			} else if (host.equalsIgnoreCase("moment")) {
				String type = params.get("type");
				String id = params.get("id");
				if (!TextUtils.isEmpty(type)) {
					if (!TextUtils.isEmpty(id)) {
					}
					return true;
				}
			} else if (host.equalsIgnoreCase("shop")) {
				String type = params.get("type");
				String id = params.get("id");
				// With a type but no id, a MainSwitchEvent carrying 3 and the type is posted. With
				// an id, the link is consumed and nothing else happens.
				if (!TextUtils.isEmpty(type)) {
					if (TextUtils.isEmpty(id)) {
						EventBus.getDefault().post(new MainSwitchEvent(3, type));
					}
					return true;
				}
			} else if (host.equalsIgnoreCase("around")) {
				String tag = params.get("tag");
				String id = params.get("id");
				if (!TextUtils.isEmpty(tag)) {
					if (!TextUtils.isEmpty(id)) {
						Intent intent = new Intent(this, AroundShopDetailActivity.class);
						// The id must parse as a long and is passed as the uuid extra.
						intent.putExtra("uuid", Long.parseLong(id));
						startActivity(intent);
					} else {
						EventBus.getDefault().post(new MainSwitchEvent(4, tag));
					}
					return true;
				}
			} else if (host.equalsIgnoreCase("hm")) {
			} else if (host.equalsIgnoreCase("express")) {
			} else if (host.equalsIgnoreCase("lb")) {
			} else if (host.equalsIgnoreCase("im")) {
				String type = params.get("type");
				String id = params.get("id");
				// Type 1 opens a one-to-one chat with the id and type 2 opens a group chat; other
				// types or a missing id still consume the link. Without a type, the IM screen
				// opens instead.
				if (!TextUtils.isEmpty(type)) {
					if (!TextUtils.isEmpty(id)) {
						if (type.equalsIgnoreCase("1")) {
							ChatActivity.startOne2OneChat(this, id, "");
						} else if (type.equalsIgnoreCase("2")) {
							ChatActivity.startGroupChat(this, id);
						}
					}
					return true;
				} else {
					IndexActivity.openImExt(this);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Leaves fullscreen video first if it is showing, and does nothing else then.
		if (myView != null) {
			chromeClient.onHideCustomView();
			return;
		}
		WebView webView = mPullRefreshWebView.getRefreshableView();
		// Steps back through the WebView history before leaving. Only when no history is left is
		// the page blanked and the activity finished.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			clearWebView();
			super.onBackPressed();
		}
	}

	private class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading : " + url);
			// tel links are checked first. Returning true tells the WebView the app handled the
			// link, and false lets it load normally.
			if (checkTel(view, url) || checkHappyleju(view, url)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished : " + url);
			super.onPageFinished(view, url);
			// Also ends a pull-to-refresh, and runs for every page, not only the first.
			loadingDialog.cancel();
			mPullRefreshWebView.onRefreshComplete();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Log.i(TAG, "onReceivedSslError ");
			// Cancelling makes any page with a certificate error fail to load instead of
			// proceeding.
			handler.cancel();
		}
	}

	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// A second custom view that arrives while one is shown is dismissed at once.
			if (myView != null) {
				callback.onCustomViewHidden();
			} else {
				// Fullscreen forces sensor landscape and takes the WebView out of its layout, so
				// the video view can fill the fullscreen container.
				AdActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				mWebLayout.removeView(mPullRefreshWebView);
				mFullScreenLayout.setVisibility(View.VISIBLE);
				mFullScreenLayout.addView(view);
				myView = view;
				myCallBack = callback;
			}
		}

		@Override
		public void onHideCustomView() {
			if (myView != null) {
				// Reverses onShowCustomView in order: set portrait, remove and hide the video
				// container, then put the WebView back and notify the saved callback.
				AdActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mFullScreenLayout.removeView(myView);
				mFullScreenLayout.setVisibility(View.GONE);
				myView = null;
				mWebLayout.addView(mPullRefreshWebView);
				myCallBack.onCustomViewHidden();
			}

		}

		View mProgressView;

		@Override
		public View getVideoLoadingProgressView() {
			// Created lazily once and reused for every later video load.
			if (mProgressView == null) {
				mProgressView = new ProgressBar(AdActivity.this);
			}
			return mProgressView;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d(TAG, consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			Log.i(TAG, "onCloseWindow");
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Log.i(TAG, "onJsAlert " + url + " message=" + message);
			return super.onJsAlert(view, url, message, result);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The user answers the prompt; retain is false, so the answer is not stored.
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons share this listener, and only the positive button grants
					// access.
					callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
				}
			};
			new AlertDialog.Builder(AdActivity.this).setMessage(origin + " 想要获取您的位置")
					.setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

	}

}
