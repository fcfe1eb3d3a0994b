package com.calnovan.xinleju.business.shop.entity;

/**
 * 微信支付成功后，通知服务器的回调类
 * 
 */
public final class WPayCallbackEntity {
    /**
     * 支付回调成功时代码
     */
    public String code;
    
    /**
     * 回调信息
     */
    public String msg;
    
    /**
     * 支付结果消息
     */
    public String data;
}
