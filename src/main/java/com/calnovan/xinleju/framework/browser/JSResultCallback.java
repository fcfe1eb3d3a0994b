/*
 * Receives the string result of a script run through IBrowser.loadJavaScript.
 */
package com.calnovan.xinleju.framework.browser;

public interface JSResultCallback {

	public void onResult(String value);

}
