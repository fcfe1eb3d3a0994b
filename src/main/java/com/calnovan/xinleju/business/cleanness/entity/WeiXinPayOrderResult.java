/*
 * WeChat pay order response whose data holds seven read-only strings for starting WeChat payment
 * on the device: app id, partner id, prepay id, package, nonce, timestamp and signature.
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * 保洁订单微信支付的返回，code 为 1 表示成功；data 是调起微信支付的参数
 */
public final class WeiXinPayOrderResult {

    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static final class DataEntity {

        private String appId;
        private String partnerId;
        private String prepayId;
        /**
         * The package value is stored as exPackage because package is a Java keyword and cannot be
         * used as a field name.
         */
        private String exPackage;
        private String nonceStr;
        private String timestamp;
        private String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getExPackage() {
            return exPackage;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
