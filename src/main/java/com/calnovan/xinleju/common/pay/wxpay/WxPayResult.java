/*
 * An immutable event. The status code is fixed in the constructor and has only a getter, so no
 * subscriber can change a posted result.
 */
package com.calnovan.xinleju.common.pay.wxpay;

/**
 * 微信支付结果，通过 EventBus 发送
 */
public final class WxPayResult {

    /**
     * 取值见 WxPay.STATUS_CODE_SUCCEED、STATUS_CODE_FAILED、STATUS_CODE_CANCELED
     */
    private final int statusCode;

    public WxPayResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "WxPayResult{statusCode=" + statusCode + '}';
    }
}
