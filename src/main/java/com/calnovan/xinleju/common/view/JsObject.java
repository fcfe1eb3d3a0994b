/*
 * Page-script bridge object whose only script-callable method, toString, returns the bridge name.
 */
package com.calnovan.xinleju.common.view;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsObject {
	
	public JsObject(Context context) {
	}
	@Override
	@JavascriptInterface
	public String toString() {
		return "WebViewJavascriptBridge";
	}
}
