/*
 * Uses the static GlobalConstants.idType to choose between a login prompt, an authentication
 * prompt, opening O2oLibraryActivity and a permission toast. The one static method keeps no state.
 * It returns true only when startActivity returns without throwing.
 */
package com.calnovan.xinleju.business.library;

import android.app.Activity;
import android.content.Intent;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.library.ui.O2oLibraryActivity;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

/**
 * Description: 图书馆管理类<br>
 */
public final class LibraryManager {
    private static final String TAG = LibraryManager.class.getSimpleName();

    private LibraryManager() {
    }

    public static boolean launchMaintenanceLibraryActivity(Activity activity) {
        // This stays false on every branch except a launch that does not throw, so both dialogs
        // and the toast report false.
        boolean isSuccessfully = false;

        if (GlobalConstants.idType == 0) {
            TipLoginDialog loginDialog = new TipLoginDialog(activity);
            loginDialog.show();
        } else if (GlobalConstants.idType == 1) {
            TipAuthDialog authDialog = new TipAuthDialog(activity);
            authDialog.show();
        } else if (GlobalConstants.idType >= 0 && GlobalConstants.idType <= 8) {
            try {
                Intent intent = new Intent(activity, O2oLibraryActivity.class);
                activity.startActivity(intent);

                isSuccessfully = true;
            } catch (Exception e) {
                DebugLog.e(TAG, "launchMaintenanceLibraryActivity()", e);
            }
        } else {
            String message = "权限不足，无法操作";
            CustomToast.makeText(activity, message, 2000L).show();
        }

        return isSuccessfully;
    }
}
