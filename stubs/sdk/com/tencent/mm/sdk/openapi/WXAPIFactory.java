// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory) and for the WeChat app
// behind it: billing is not rebuilt. WeChat counts as installed, and every payment request is answered
// as WeChat answers a payment the user cancels: it starts the app's callback activity
// (<package>.wxapi.WXPayEntryActivity, by WeChat's convention) with errCode -2, which handleIntent
// hands to the activity's IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                String packageName = context.getPackageName();
                Intent intent = new Intent();
                intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.putExtra(KEY_ERR_CODE, ERR_USER_CANCEL);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(KEY_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
