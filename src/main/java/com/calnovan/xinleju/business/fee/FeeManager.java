/*
 * Decides whether the user may open the maintenance fee screen, using GlobalConstants.idType, and
 * holds the pay type codes.
 */
package com.calnovan.xinleju.business.fee;

import android.app.Activity;
import android.content.Intent;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.fee.ui.MaintenanceFeeActivity;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

public final class FeeManager {
    private static final String TAG = FeeManager.class.getSimpleName();

    public static final String PAY_TYPE_UPAY = "upay";//银联支付
    public static final String PAY_TYPE_ALIPAY = "alipay";//支付宝支付
    public static final String PAY_TYPE_WEIXIN = "weixin";//微信支付

    private FeeManager() {
        // do nothing
    }

    /**
     * Returns true only if the screen was started. An idType above 4 shows a no-permission toast,
     * below 1 a login dialog, exactly 1 an auth dialog, and 2 to 4 launches it; for example, 3
     * opens the screen and 0 asks the user to log in. A failure to start is logged and returns
     * false.
     */
    public static boolean launchMaintenanceFeeActivity(Activity from) {
        boolean ret = false;
        if (GlobalConstants.idType > 4) {
            CustomToast.makeText(from, "权限不足，无法操作", 2000).show();
        } else if (GlobalConstants.idType < 1) {
            new TipLoginDialog(from).show();
        } else if (GlobalConstants.idType < 2) {
            new TipAuthDialog(from).show();
        } else {
            try {
                Intent it = new Intent(from, MaintenanceFeeActivity.class);
                from.startActivity(it);
                ret = true;
            } catch (Exception ex) {
                DebugLog.e(TAG, "launchMaintenanceFeeActivity()", ex);
            }
        }
        return ret;
    }
}
