/*
 * Shows a web page in a pull-to-refresh WebView and watches the URLs it navigates to for result
 * codes from tender, recharge, withdrawal, card-binding and authorization flows. setupData reads
 * the intent extras and calls initDisplay, which finds the views, configures the WebView and posts
 * the page load. MyChromeClient swaps the WebView out for a full-screen custom view and back,
 * sharing myView and myCallBack with onBackPressed. SampleWebViewClient shows a toast for a
 * matched result, may open another screen, and then finishes the activity. A reset-password text
 * view sends a request whose success is reported in onSuccess under the REST code.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.P2pMainInfoBean;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.JsObject;
import com.calnovan.xinleju.common.widget.LoadingDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.UnsupportedEncodingException;

@SuppressLint("SetJavaScriptEnabled")
public class P2pOpenHtmlActivity extends NetWorkActivity {
	private static final String TAG = P2pOpenHtmlActivity.class
			.getSimpleName();
	private LoadingDialog loadingDialog;
	private PullToRefreshWebView mPullRefreshWebView;
	private JsObject mJsObject;

	private ViewGroup mWebLayout = null;
	private ViewGroup mFullScreenLayout = null;
	private WebChromeClient chromeClient = null;
	private View myView = null;
	private WebView mWebView = null;
	private CustomViewCallback myCallBack = null;

	private AQuery aq;
	private String url;
	private String name;
	/**
	 * Request code passed to sendConnectionPOST by the reset-password click, so that onSuccess can
	 * tell that request apart.
	 */
	private static final int REST=10;

	/**
	 * When url is null no extra is added, so setupData reads null and the posted load is skipped.
	 * If the encoding step throws, the activity still starts, but without a URL.
	 */
	public static void start(Context context, String url) {
		Intent intent = new Intent(context, P2pOpenHtmlActivity.class);
		if (url != null) {
			try {
				String urlEn = new String(url.getBytes(), "UTF-8");
				intent.putExtra("url", urlEn);
			} catch (UnsupportedEncodingException e) {
				DebugLog.e(TAG, "", e);
			}
		}
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// The WebView is stopped and destroyed before super.onDestroy so that it does not keep
		// loading after the activity is gone.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
		}
		super.onDestroy();

       
	}
	private TextView tv;
	
	/**
	 * Needs aq to be created first, which setupData does before calling this.
	 */
	private void initDisplay() {
		aq.id(R.id.ad_back).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads a blank page before finishing, so the current page stops running.
				clearWebView();
				finish();
			}
		});

		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog)
				.getView();
		// Stays visible until onPageFinished cancels it.
		loadingDialog.show();

		mFullScreenLayout = (ViewGroup) aq.id(R.id.fullscreenlayout)
				.getView();
		mWebLayout = (ViewGroup) aq.id(R.id.ad_content_layout).getView();
		mPullRefreshWebView = (PullToRefreshWebView) aq.id(R.id.ad_webview)
				.getView();
		mPullRefreshWebView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshWebView.getLoadingLayoutProxy(false, true).setPullLabel("");

		mWebView = mPullRefreshWebView.getRefreshableView();
		setWebViewSettings(mWebView);

		// The load is posted rather than run at once, and it reads the url field when the runnable
		// executes.
		AQUtility.post(new Runnable() {
			@Override
			public void run() {
				if (url != null) {
					mWebView.loadUrl(url);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void setWebViewSettings(WebView mWebView) {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setUserAgentString(
				"Mozilla/5.0 (Linux; Android 4.2.1;) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12A365 Xyre/1.0");
		mWebView.setWebViewClient(new SampleWebViewClient());

		chromeClient = new MyChromeClient();
		mWebView.setWebChromeClient(chromeClient);
		mWebView.getSettings().setPluginState(PluginState.ON);
		mJsObject = new JsObject(this);
		mWebView.addJavascriptInterface(mJsObject, "WebViewJavascriptBridge");

	}

	private void clearWebView() {
		// The null check covers calls made before initDisplay has run.
		if (mPullRefreshWebView != null)
			mPullRefreshWebView.getRefreshableView().loadUrl("about:blank");
	}

	public class MyChromeClient extends WebChromeClient {
		View mProgressView;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// if a view already exists then immediately terminate the new one
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// Forces landscape, moves the WebView out of its layout and puts the custom view in
			// the full-screen layout. A non-null myView marks full-screen mode for onBackPressed.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			mWebLayout.removeView(mWebView);
			mFullScreenLayout.setVisibility(View.VISIBLE);
			mFullScreenLayout.addView(view);
			myView = view;
			myCallBack = callback;
		}

		@Override
		public void onHideCustomView() {
			// Returns early when nothing is shown, so a repeated call does nothing.
			if (myView == null) {
				return;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			mFullScreenLayout.removeView(myView);
			mFullScreenLayout.setVisibility(View.GONE);
			myView = null;

			// The WebView is added back to mWebLayout, after any other children it holds.
			mWebLayout.addView(mWebView);

			myCallBack.onCustomViewHidden();
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Created on first request and reused after that.
			if (mProgressView == null) {
				mProgressView = new ProgressBar(P2pOpenHtmlActivity.this);
			}
			return mProgressView;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			DebugLog.d(
					TAG,
					consoleMessage.message() + " at " + consoleMessage.sourceId()
							+ ":" + consoleMessage.lineNumber());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			DebugLog.i(TAG, "onCloseWindow");
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			DebugLog.i(TAG, "onJsAlert " + url + " message=" + message);
			return super.onJsAlert(view, url, message, result);
		}
	}

	private class SampleWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String respCode;
			respCode = getReturnStatus(url, "mobile-tenderReturn");
			if (respCode != null) {
				if (respCode.equalsIgnoreCase("true")) {
					CommonUtil.toast(Toast.LENGTH_SHORT,"投标成功！");
					Intent it=new Intent(P2pOpenHtmlActivity.this, P2pSuccessAct.class);
					// The "data" extra this activity received is passed on to the success screen.
					it.putExtra("data", name);
					startActivity(it);
					finish();
				} else {
					CommonUtil.toast(Toast.LENGTH_SHORT,"投标失败！");
				}
			} else {
				respCode = getReturnStatus(url, "mobile-netSaveReturn");
				if (respCode != null) {
					if (respCode.equalsIgnoreCase("true")) {
						CommonUtil.toast(Toast.LENGTH_SHORT,"充值成功！");
					} else {
						CommonUtil.toast(Toast.LENGTH_SHORT,"充值失败！");
					}
				} else {
					respCode = getReturnStatus(url, "mobile-withdrawReturn");
					if (respCode != null) {
						if (respCode.equalsIgnoreCase("true")) {
							CommonUtil.toast(Toast.LENGTH_SHORT,"提现成功！");
							startActivity(new Intent(P2pOpenHtmlActivity.this,P2pUserInfoAct.class));
						} else {
							CommonUtil.toast(Toast.LENGTH_SHORT,"提现失败！");
						}
					} else {
						respCode = getReturnStatus(url, "mobile-bindCardReturn");
						if (respCode != null) {
							if (respCode.equalsIgnoreCase("true")) {
								CommonUtil.toast(Toast.LENGTH_SHORT,"绑卡成功！");
							} else {
								CommonUtil.toast(Toast.LENGTH_SHORT,"绑卡失败！");
							}
						} else {
							respCode = getReturnStatus(url, "mobile-bindAgreementReturn");
							if (respCode != null) {
								if (respCode.equalsIgnoreCase("true")) {
									CommonUtil.toast(Toast.LENGTH_SHORT,"业务授权成功！");
									startActivity(new Intent(P2pOpenHtmlActivity.this,P2pBindBankcardActivity.class));
								} else {
									CommonUtil.toast(Toast.LENGTH_SHORT,"业务授权失败！");
								}
							}
						}
					}
				}
			}

			// Any recognised result ends this screen, whether it succeeded or failed, and
			// returning true stops the WebView from loading that URL. Other URLs return false, so
			// the WebView loads them itself.
			if (respCode !=null) {
				clearWebView();
				finish();
				return true;
			} else
				return false;

		}

		/**
		 * A key found at index 0 is treated the same as a missing key. The value returned is
		 * everything after the first "respCode=" that follows the key, up to the end of the URL.
		 * For example, "h/mobile-bindCardReturn?respCode=false" gives "false". It returns null
		 * when the key or respCode is absent.
		 */
		private String getReturnStatus(String url, String retKey) {
			int idx = url.indexOf(retKey);
			if (idx > 0) {
				String substr = url.substring(idx + retKey.length());
				int statusIdx = substr.indexOf("respCode=");
				if (statusIdx >= 0) {
					return substr.substring(statusIdx + "respCode=".length());
				}
			}
			return null;
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			DebugLog.i(TAG, "onPageFinished : " + url);
			super.onPageFinished(view, url);
			// Runs on every finished page, closing both the loading dialog and any refresh in
			// progress.
			loadingDialog.cancel();
			mPullRefreshWebView.onRefreshComplete();

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			DebugLog.i(TAG, "onReceivedSslError ");
			// Any SSL error cancels the load.
			handler.cancel();
		}

	}

	@Override
	public void onBackPressed() {
		if (myView != null) {
			chromeClient.onHideCustomView();
			return;
		}
		WebView webView = mPullRefreshWebView.getRefreshableView();
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			clearWebView();
			super.onBackPressed();
		}
	}

	@Override
	protected int setView() {
		// This layout must contain every view id used in initDisplay and setupData.
		return R.layout.p2p_h5;
	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {
		switch (where) {
		case REST:
			ToastUtil.show(mContext, "密码已经重置");
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onFailure(String result, int where) {
		
	}

	@Override
	protected void setupData() {
		// Both extras are read before initDisplay runs, so the posted load can use url.
		name=getIntent().getStringExtra("data");
		tv=(TextView) findViewById(R.id.p2p_restpass);
		aq = new AQuery(this);
		url = getIntent().getStringExtra("url");

		initDisplay();
		initData();
		
		
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Posts a "user.sendpassword" request with a new P2pUserBean, tagged REST so that
				// its success reaches onSuccess.
				header header=new header("user.sendpassword");
				P2pUserBean bean=new P2pUserBean();
				sendConnectionPOST(P2pRequestBeen.MOBILESENDPASSWORD, bean, header, REST, false, P2pMainInfoBean.class);
				
			}
		});
		
	}

	private void initData() {

	}
}
