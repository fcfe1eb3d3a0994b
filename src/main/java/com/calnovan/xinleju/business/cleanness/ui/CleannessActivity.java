/*
 * Hosts the cleaning screens as two tabs: booking a cleaner at index 0 and the user's orders at
 * index 1. onCreate opens on the booking tab. Any new intent delivered to the running instance
 * switches to the orders tab.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.content.Intent;
import android.os.Bundle;

import com.calnovan.xinleju.framework.ui.CommonActivity;
import com.calnovan.xinleju.framework.ui.tab.Tab;
import com.calnovan.xinleju.framework.ui.tab.TabView;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;

/**
 * "保洁" Activity<br>
 * 包含"预约保洁"和"我的订单"两个Tab
 * 
 */
public final class CleannessActivity extends CommonActivity {

	private static final String TAG = CleannessActivity.class.getSimpleName();

	private TabView tabView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugLog.i(TAG, "onCreate()");
		
		setTitle("家庭保洁");

		tabView = new TabView(this, getTabs(), 0, 0);

		addContentView(tabView);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		DebugLog.i(TAG, "onNewIntent()");
		
		// tabView is already set here, because onCreate runs before any new intent is delivered.
		// The intent's contents are not read.
		tabView.changeTab(1);
	}

	/**
	 * Each call creates fresh fragments.
	 */
	private ArrayList<Tab> getTabs() {
		ArrayList<Tab> tabs = new ArrayList<Tab>();

		tabs.add(new Tab(0, "预约保洁", new OrderCleanerFragment()));
		tabs.add(new Tab(1, "我的订单", new MyOrderFragment()));

		return tabs;
	}
}
