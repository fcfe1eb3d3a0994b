/*
 * Same as BaseActivity, but hides the right title-bar button once super.onCreate has created it,
 * leaving the back button and the title.
 */
package com.calnovan.xinleju.framework.ui;

import android.os.Bundle;
import android.view.View;

/**
 * 普通页面：标题栏只有返回按钮和标题
 */
public class CommonActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContentView().getRightBtn().setVisibility(View.GONE);
	}
}
