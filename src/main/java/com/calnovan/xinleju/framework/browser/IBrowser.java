/*
 * Sets the Bundle and Intent keys that configure a browser screen: URL, title, IM flag, injected
 * JavaScript object and its name, and extra args. It also declares the calls to load pages and
 * scripts and to handle back navigation.
 */
package com.calnovan.xinleju.framework.browser;

interface IBrowser {

	public static final String KEY_URL = "url";
	public static final String KEY_TITLE_TEXT = "title_text";
	public static final String KEY_NEED_IM = "needIM";

	public static final String KEY_JAVASCRIPT_OBJ_NAME = "javascript_obj_name";
	public static final String KEY_JAVA_OBJ = "java_obj";

	public static final String KEY_ARGS = "args";

	public void loadUrl(String url);

	public void loadJavaScript(String javascript, JSResultCallback callback);

	public void addJavascriptInterface(String javascriptObjName, IJavascriptInterface iJavascriptInterface);

	public boolean canGoBack();

	public void handleBack();

}
