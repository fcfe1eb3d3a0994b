// Stand-in for the UMPay quick-pay SDK (com.umpay.quickpay.UmpayQuickPay): billing is not rebuilt.
// It opens the SDK's pay screen for a result, as the real SDK does; that screen (UmpayQuickPayActivity)
// answers every payment unpaid, cancelled by the user.
package com.umpay.quickpay;

import android.app.Activity;
import android.content.Intent;

public class UmpayQuickPay {

    public static void requestPayWithBind(Activity activity, String tradeNo, String userId, String merDate,
            String bindId, UmpPayInfoBean payInfo, int requestCode) {
        Intent intent = new Intent(activity, UmpayQuickPayActivity.class);
        intent.putExtra(UmpayQuickPayActivity.EXTRA_TRADE_NO, tradeNo);
        activity.startActivityForResult(intent, requestCode);
    }
}
