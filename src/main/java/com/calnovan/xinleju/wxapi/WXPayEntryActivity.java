/*
 * Passes each WeChat callback intent to the application's shared API object, which dispatches the
 * payment response back to onResp. onResp logs the error code, posts it as a WxPayResult on the
 * default EventBus and closes the screen. onNewIntent stores and handles a newer intent the same
 * way, so a reused instance reports the latest payment. The activity sets no layout, so it
 * finishes at once whenever the SDK cannot dispatch the intent.
 */
package com.calnovan.xinleju.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.common.pay.wxpay.WxPayResult;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * 微信支付回调：微信按约定启动本页面，支付结果以WxPayResult事件发给等待的支付页面，然后关闭。
 */
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this callback instead of the one that
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // handleIntent returns false when the intent is not one the SDK can dispatch; no onResp
        // will follow, so the screen closes here.
        if (!MainApplication.getInstance().getWxapi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLog.d(TAG, "onResp() errCode = " + resp.errCode);
        // Only the error code travels with the event; subscribers decide the payment outcome from
        // it.
        EventBus.getDefault().post(new WxPayResult(resp.errCode));
        finish();
    }
}
