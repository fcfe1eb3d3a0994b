/*
 * Holds entry-point helpers for the cleaning service: a permission-gated launch of
 * CleannessActivity, a circular icon loader, and public string constants for use by other code;
 * this class itself reads none of the constants.
 */
package com.calnovan.xinleju.business.cleanness;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.cleanness.ui.CleannessActivity;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

public final class CleannessManager {

    private static final String TAG = CleannessManager.class.getSimpleName();

    public static final String KEY_PRICE_PER_HOUR = "price_per_hour";

    public static final String KEY_TOTAL_PRICE = "total_price";

    public static final String KEY_ORDER_NUM = "order_num";

    public static final String KEY_FEE_ID = "feeId";

    public static final String KEY_USER_ID = "userId";

    public static final String KEY_CALLBACK_URL = "callbackUrl";

    public static final String KEY_ARGS = "args";

    public static final String KEY_CLEANER = "cleaner";

    public static final String KEY_REMAIN_TIME = "remainTime";

    public static final String KEY_START_TIME = "startTime";

    public static final String KEY_CLEANERS = "cleaners";

    /**
     * Not instantiable; every member is static.
     */
    private CleannessManager() {}

    public static boolean launchCleannessActivity(Activity context) {
        boolean success = false;
        // 检查权限
        if (GlobalConstants.idType > 4) {
            CustomToast.makeText(context, "权限不足，无法操作", 2000L)
                    .show();
        } else if (GlobalConstants.idType < 1) {
            new TipLoginDialog(context).show();
        } else if (GlobalConstants.idType < 2) {
            new TipAuthDialog(context).show();
        } else {
            try {
                context.startActivity(new Intent(context, CleannessActivity.class));
                success = true;
            } catch (Exception ex) {
                // A failed launch is only logged, and success stays false.
                DebugLog.e(TAG, "launchCleannessActivity()", ex);
            }
        }
        // True only when startActivity returned without throwing; the toast and dialog paths
        // always return false.
        return success;
    }

    /**
     * Loads the image named by fid into the view as a circle, passing the default cleaner icon
     * resource along unchanged.
     */
    public static void asyncLoad(ImageView iconImageView, final String fid) {
        ImageLoadUtil.asyncLoadAsCircle(iconImageView, fid, R.drawable.cleanness_default_cleaner_icon);
    }
}
