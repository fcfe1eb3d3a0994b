// Stand-in for the UMPay quick-pay SDK's pay screen: billing is not rebuilt. It shows nothing and
// answers at once as the SDK does when the user cancels: result extras umpResultCode "1001",
// umpResultMessage and orderId (the trade number).
package com.umpay.quickpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmpayQuickPayActivity extends Activity {

    static final String EXTRA_TRADE_NO = "tradeNo";

    private static final String RESULT_CODE_CANCELED = "1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("umpResultCode", RESULT_CODE_CANCELED);
        data.putExtra("umpResultMessage", "用户取消支付");
        data.putExtra("orderId", getIntent().getStringExtra(EXTRA_TRADE_NO));
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
