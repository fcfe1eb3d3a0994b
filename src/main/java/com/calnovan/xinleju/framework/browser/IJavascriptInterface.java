/*
 * Forms the contract for Java objects injected into browser pages. They are Parcelable so they can
 * travel in an Intent or Bundle. A host calls onCreate for an activity or fragment, and onDestroy
 * on teardown.
 */
package com.calnovan.xinleju.framework.browser;

import android.os.Bundle;
import android.os.Parcelable;

public interface IJavascriptInterface extends Parcelable {

	public void onCreate(BrowserActivity browserActivity, BrowserView browserView,
			Bundle savedInstanceState);

	public void onCreate(BrowserFragment browserFragment, BrowserView browserView,
			Bundle savedInstanceState);

	public void onDestroy();

}
