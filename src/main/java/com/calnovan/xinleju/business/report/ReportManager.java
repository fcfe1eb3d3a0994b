/*
 * Holds report-module constants and a check that opens the maintenance and complaint screen only
 * for users whose GlobalConstants.idType falls in the allowed range.
 */
package com.calnovan.xinleju.business.report;

import android.app.Activity;
import android.content.Intent;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.report.ui.MaintenanceComplaintMainActivity;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

public final class ReportManager {
	public static final String KEY_TYPE = "type";
	
	public static final int TYPE_MAINTAIN_HOME = 1;
	public static final int TYPE_MAINTAIN_PUBLIC = 2;
	public static final int TYPE_COMPLAINT = 3;
	
	/**
	 * Satisfaction labels, running from the lowest rating in STAR1 to the highest in STAR5.
	 */
	public static final String STAR1 = "很不满意";
	public static final String STAR2 = "不满意";
	public static final String STAR3 = "一般";
	public static final String STAR4 = "满意";
	public static final String STAR5 = "非常满意";
	
	public static final String STATUS_DISPATCHED = "已派工";
	public static final String STATUS_COORDINATING = "协调中";
	public static final String STATUS_FINISHED = "已完结";
	public static final String STATUS_UNDISPATCH = "未派工";
	private static final String TAG = ReportManager.class.getSimpleName();
	
	private ReportManager()
	{}
	
	public static boolean launchMaintenanceComplaintMainActivity(Activity context)
	{
		boolean result = false;
		// The checks run in this order. Above 4 shows a no-permission toast for 2000 ms, below 1
		// asks the user to log in, and exactly 1 asks for authentication. Only 2 to 4 reach
		// startActivity, so idType 3 opens the screen.
		if(GlobalConstants.idType > 4) {
			CustomToast.makeText(context, "权限不足，无法操作", 2000L).show();
		} else if(GlobalConstants.idType < 1) {
			new TipLoginDialog(context).show();
		} else if(GlobalConstants.idType < 2) {
			new TipAuthDialog(context).show();
		} else {
			try {
				context.startActivity(new Intent(context, MaintenanceComplaintMainActivity.class));
				// Returns true only when the activity started without an exception; every dialog
				// and toast branch returns false.
				result = true;
			} catch (Exception e) {
				DebugLog.e(TAG, "launchMaintenanceComplaintMainActivity()", e);
			}
		}
		return result;
	}
}
