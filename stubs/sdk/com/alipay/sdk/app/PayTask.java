// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing is not rebuilt. Every payment
// ends unpaid, as when the user cancels in Alipay (resultStatus 6001), and no Alipay account exists
// on the device.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String RESULT_USER_CANCELED = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once; the real SDK blocks its (non-UI) caller while Alipay runs.
     */
    public String pay(String orderInfo) {
        return RESULT_USER_CANCELED;
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
