/*
 * Serializable carrier of the server's signed WeChat payment parameters, which WxPay.sendPayReq
 * copies into a PayReq.
 */
package com.calnovan.xinleju.common.pay.wxpay;

import java.io.Serializable;

public final class WPayInfo implements Serializable {

    public String appId;

    public String nonceStr;

    public String partnerId;

    public String prepayId;

    /**
     * Copied into PayReq.packageValue.
     */
    public String exPackage;

    public String timestamp;

    public String sign;

    public String code;
    public String message;
}
