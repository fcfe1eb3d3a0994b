/*
 * Fragment version of BrowserActivity. It builds a BrowserView and adapter from the fragment
 * arguments in onCreateView and adds the view to the base view's content area. Browser calls are
 * forwarded only once the adapter exists. With no page history left, back goes to the host
 * activity's onBackPressed instead of finishing anything itself.
 */
package com.calnovan.xinleju.framework.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calnovan.xinleju.framework.ui.BaseFragment;
import com.calnovan.xinleju.framework.ui.BaseView;

/**
 * 浏览器Fragment
 * 
 */
public final class BrowserFragment extends BaseFragment implements IBrowser {
	
	private BrowserViewAdapter browserViewAdapter;

	@Override
	public BaseView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BaseView baseView = super.onCreateView(inflater, container, savedInstanceState);
		// With a fragment host, the adapter hides the header when the title is empty but does not
		// set a non-empty title. On an empty URL it leaves the page blank rather than closing
		// anything.
		this.browserViewAdapter = new BrowserViewAdapter(this, new BrowserView(getActivity()), getArguments());
		baseView.addContentView(this.browserViewAdapter.getBrowserView());
		return baseView;
	}
	
	@Override
	public void loadUrl(String url) {
		if (this.browserViewAdapter != null) {
			this.browserViewAdapter.loadUrl(url);
		}
	}
	
	@Override
	public void loadJavaScript(String js, JSResultCallback jsMethodResultCallback) {
		if (this.browserViewAdapter != null) {
			this.browserViewAdapter.loadJavaScript(js, jsMethodResultCallback);
		}
	}
	
	@Override
	public void addJavascriptInterface(String javascriptObjName,
			IJavascriptInterface javaCallback) {
		if (this.browserViewAdapter != null) {
			this.browserViewAdapter.addJavascriptInterface(javascriptObjName, javaCallback);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onLeftBtnClick() {
		handleBack();
	}

	@Override
	public void handleBack() {
		if (this.browserViewAdapter != null && canGoBack()) {
			this.browserViewAdapter.handleBack();
		} else {
			Activity parent = getActivity();
			// Skipping an activity that is already finishing avoids sending it a second back press
			// while it closes.
			if (parent != null && !parent.isFinishing()) {
				parent.onBackPressed();
			}
		}
	}

	@Override
	public boolean canGoBack() {
		return this.browserViewAdapter != null ? this.browserViewAdapter.canGoBack()
				: false;
	}

}
