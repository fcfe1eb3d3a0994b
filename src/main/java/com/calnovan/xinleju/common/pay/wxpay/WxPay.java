/*
 * Static helpers around the WeChat SDK. One reports whether the WeChat app is installed. The other
 * copies a WPayInfo into a PayReq, registers the app id and sends the request. The status
 * constants name the SDK's outcome codes: 0 success, -1 failure, -2 cancel.
 */
package com.calnovan.xinleju.common.pay.wxpay;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calnovan.xinleju.framework.util.DebugLog;

/**
 * 微信支付类
 */
public final class WxPay {

    /**
     * 成功
     */
    public static final int STATUS_CODE_SUCCEED = 0;

    /**
     * 失败
     */
    public static final int STATUS_CODE_FAILED = -1;

    /**
     * 取消
     */
    public static final int STATUS_CODE_CANCELED = -2;

    private static final String TAG = WxPay.class.getSimpleName();

    private WxPay() {
    }

    /**
     * 判断微信是否安装
     * @param context 上下文环境
     * @return true表示安装，反之未安装
     */
    public static boolean isWXAppInstalled(Context context) {
        // A null app id suffices for the install check; no app is registered here.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        return api.isWXAppInstalled();
    }

    /**
     * 调起微信支付
     * @param activity 上下文环境
     * @param wPayInfo 微信支付参数实体
     * @return true表示微信支付sdk已经处理了该请求 反之不做任何处理了
     */
    public static boolean sendPayReq(Activity activity, WPayInfo wPayInfo) {
        PayReq req = new PayReq();
        req.appId = wPayInfo.appId;
        req.nonceStr = wPayInfo.nonceStr;
        req.partnerId = wPayInfo.partnerId;
        req.prepayId = wPayInfo.prepayId;
        req.packageValue = wPayInfo.exPackage;
        req.timeStamp = wPayInfo.timestamp;
        req.sign = wPayInfo.sign;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        // The app id comes from the payment info itself, and registration happens before sending,
        // on every call.
        api.registerApp(wPayInfo.appId);
        // False means either that WeChat is missing, which is only logged, or that sendReq itself
        // refused the request.
        if (api.isWXAppInstalled()) {
            return api.sendReq(req);
        } else {
            DebugLog.d(TAG, "WeiXin is not installed");
            return false;
        }
    }
}
