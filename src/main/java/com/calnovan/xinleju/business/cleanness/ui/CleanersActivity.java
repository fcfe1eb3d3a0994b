/*
 * Hosts two tabs of cleaners, a preferred-selection list and the user's own cleaners, under a
 * fixed title. Its argument bundle comes from the intent extra "args" on first creation and from
 * saved state afterwards, and it is saved again so recreation uses the same values.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.os.Bundle;

import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.tab.Tab;
import com.calnovan.xinleju.framework.ui.tab.TabView;

import java.util.ArrayList;

public final class CleanersActivity extends BaseActivity {
	/**
	 * 参数包
	 */
	private Bundle args;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBundle("args", args);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置标题
		setTitle("选择保洁");
		
		if (savedInstanceState == null) {
			// The same bundle instance goes to both fragments; AvailableCleanersFragment reads
			// startTime, remainTime and cleaners from it.
			args = getIntent().getBundleExtra("args");
		} else {
			args = savedInstanceState.getBundle("args");
		}
		
		// 优先选择保洁界面
		AvailableCleanersFragment availableCleanersFragment = new AvailableCleanersFragment();
		availableCleanersFragment.setArguments(args);
		// 我的保洁界面
		MyCleanerFragment myCleanerFragment = new MyCleanerFragment();
		myCleanerFragment.setArguments(args);
		
		ArrayList<Tab> tabs = new ArrayList<Tab>();
		tabs.add(new Tab(0, "优先选择", availableCleanersFragment));
		tabs.add(new Tab(1, "我的保洁", myCleanerFragment));
		TabView tabView = new TabView(this, tabs, 0, 0);
		addContentView(tabView);
	}
	
}
