/*
 * In-app browser. It loads the URL from the "data" extra in a WebView with JavaScript enabled and
 * keeps followed links inside that same WebView. The title bar shows the "name" extra when one is
 * given, and otherwise the page title reported by the chrome client.
 */
package com.calnovan.xinleju.common.view;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.BaseActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

public class WebAct extends BaseActivity{

	@ViewInject(R.id.web)
	private WebView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_act);
		
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Without a name extra, show the page's own title
				if(getIntent().getStringExtra("name")==null){
					setGCenter(true, title);
				}
			}
		};
		view.setWebChromeClient(wvcc);
		setGLeft(true, R.drawable.back);
		String url = getIntent().getStringExtra("data");
		DebugLog.d(TAG, "url = "+url);
		view.loadUrl(url);
		if(getIntent().getStringExtra("name")!=null){
			setGCenter(true, getIntent().getStringExtra("name"));
		}
		view.getSettings().setJavaScriptEnabled(true);
		// Loading the link here and returning true keeps navigation in this WebView instead of
		// handing the URL to another app.
		view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
