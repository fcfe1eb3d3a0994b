/*
 * Hosts a two-tab screen for either repair or complaints: the first tab submits a new request and
 * the second lists MaintainComplaintHistoryListFragment records. The type comes from the launching
 * intent, defaulting to home repair, or from the saved state, and chooses both the title and the
 * tabs. Each fragment gets the type in its arguments bundle.
 */
package com.calnovan.xinleju.business.report.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnovan.xinleju.business.report.ReportManager;
import com.calnovan.xinleju.framework.ui.CommonActivity;
import com.calnovan.xinleju.framework.ui.tab.Tab;
import com.calnovan.xinleju.framework.ui.tab.TabView;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;

public final class MaintenanceActivity extends CommonActivity {

    private static final String TAG = MaintenanceActivity.class.getSimpleName();
    
    private TabView tabView;
    
    /**
     * Saved in onSaveInstanceState so a recreated activity rebuilds the same title and tabs.
     */
    private int type;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	DebugLog.i(TAG, "onSaveInstanceState()");
    	
        super.onSaveInstanceState(outState);
        
        outState.putInt("type", type);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	DebugLog.i(TAG, "onCreate() savedInstanceState = " + savedInstanceState);
    	
    	// Resolved before super.onCreate and before the tabs are built, because getTabs and
    	// setTitleText both read it.
    	if (savedInstanceState == null) {
            type = getIntent().getIntExtra("type", ReportManager.TYPE_MAINTAIN_HOME);
        } else {
        	type = savedInstanceState.getInt("type");
        }
    	
        super.onCreate(savedInstanceState);
        
        setTitleText(type);
        
        addContentView(tabView = new TabView(this, getTabs(), 0, 0));
    };
    
    @Override
    protected void onNewIntent(Intent intent) {
    	DebugLog.i(TAG, "onNewIntent()");
    	
        super.onNewIntent(intent);
        
        // A new intent to this running activity switches to the history tab, index 1.
        tabView.changeTab(1);
    }
    
    private void setTitleText(int type) {
    	// Any type other than the two maintain types is treated as a complaint.
    	if (ReportManager.TYPE_MAINTAIN_HOME == type) {
            setTitle("居家维修");
        } else if (ReportManager.TYPE_MAINTAIN_PUBLIC == type) {
            setTitle("公共维修");
        } else {
            setTitle("投诉");
        }
	}

	private ArrayList<Tab> getTabs() {
        // The same bundle is given to both fragments; each reads the type from it.
        Bundle args = new Bundle();
        args.putInt("type", type);
        
        ArrayList<Tab> tabs = new ArrayList<Tab>(2);
        
        Fragment fragment;
        
        if ((ReportManager.TYPE_MAINTAIN_PUBLIC == type) || ReportManager.TYPE_MAINTAIN_HOME == type) {
	        fragment = new ToMaintainFragment();
	        fragment.setArguments(args);
	        tabs.add(new Tab(0, "我要报修", fragment));
	        
	        fragment = new MaintainComplaintHistoryListFragment();
	        fragment.setArguments(args);
	        tabs.add(new Tab(1, "报修记录", fragment));
        } else {
	        fragment = new ToComplaintFragment();
	        fragment.setArguments(args);
	        tabs.add(new Tab(0, "我要投诉", fragment));
	        
	        fragment = new MaintainComplaintHistoryListFragment();
	        fragment.setArguments(args);
	        tabs.add(new Tab(1, "投诉记录", fragment));
        }
        
        return tabs;
    }

}
