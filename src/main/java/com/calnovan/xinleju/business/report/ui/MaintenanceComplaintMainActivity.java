/*
 * Shows three buttons. onCreate sets the title and the layout, then registers the activity itself
 * as the click listener of each button. onClick maps the clicked view's id to a ReportManager type
 * constant and starts MaintenanceActivity with that type under KEY_TYPE.
 */
package com.calnovan.xinleju.business.report.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.report.ReportManager;
import com.calnovan.xinleju.framework.ui.CommonActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

/**
 * "报修/投诉" 入口<br>
 * 选择居家维修、公共维修或投诉，打开对应类型的MaintenanceActivity
 */
public final class MaintenanceComplaintMainActivity extends CommonActivity implements View.OnClickListener {

	private static final String TAG = MaintenanceComplaintMainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugLog.i(TAG, "onCreate()");

		setTitle("报修/投诉");
		addContentView(R.layout.maintenance_complaint_main_activity);

		findViewById(R.id.maintenance_complaint_main_home_btn).setOnClickListener(this);
		findViewById(R.id.maintenance_complaint_main_public_btn).setOnClickListener(this);
		findViewById(R.id.maintenance_complaint_main_complaint_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int type;
		switch (v.getId()) {
		case R.id.maintenance_complaint_main_home_btn:
			type = ReportManager.TYPE_MAINTAIN_HOME;
			break;
		case R.id.maintenance_complaint_main_public_btn:
			type = ReportManager.TYPE_MAINTAIN_PUBLIC;
			break;
		case R.id.maintenance_complaint_main_complaint_btn:
			type = ReportManager.TYPE_COMPLAINT;
			break;
		// Any other view id opens nothing. The early return also keeps type from being read while
		// unassigned.
		default:
			return;
		}
		Intent intent = new Intent(this, MaintenanceActivity.class);
		intent.putExtra(ReportManager.KEY_TYPE, type);
		startActivity(intent);
	}
}
