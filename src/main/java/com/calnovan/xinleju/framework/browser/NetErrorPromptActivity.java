/*
 * Declares an activity whose onCreate only calls super and sets no layout, so it shows an empty
 * window.
 */
package com.calnovan.xinleju.framework.browser;

import android.app.Activity;
import android.os.Bundle;

public class NetErrorPromptActivity extends Activity {

	public NetErrorPromptActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
