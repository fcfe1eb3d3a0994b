/*
 * Plays the game linked from the carousel item passed in the "activeBean" extra, in a WebView with
 * JavaScript and file access on and caching off. Links open inside the same WebView, and Back
 * steps through its history before leaving the screen.
 */
package com.calnovan.xinleju.business.apartment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;

public class AmusementWebViewActivity extends ApartmentBaseActivity{

	private NewHouseBean.ImgList imgItem;
	private AQuery aq;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amusement_webview_layout);
		aq = new AQuery(this);
		webView = aq.id(R.id.webView).getWebView();
		setLeftText(true);
		setCenter(true, "游戏");
		gameView(webView);
	}
	@Override
	protected void setRightText(boolean visible, String text) {
		// Shows the header's right text view whatever visible is, and its click listener does
		// nothing.
		TextView tv_right = aq.id(R.id.apartment_header_right_text).getTextView();//找到控件
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(text);
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	@SuppressLint("JavascriptInterface")
	private void gameView(WebView webView) {
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		imgItem = (NewHouseBean.ImgList)getIntent().getSerializableExtra("activeBean");
		String gameurl = imgItem.gameurl;
		// An empty gameurl leaves the page blank, with nothing else loaded.
		if(!TextUtils.isEmpty(gameurl)){
			webView.loadUrl(gameurl);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back goes to the previous page while the WebView has history; with none left, the key
	    // falls through to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) 
	            && webView.canGoBack()) {  
	    	webView.goBack();
	        return true;  
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
