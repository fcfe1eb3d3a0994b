/*
 * Payment channels; PaySelectActivity sends each constant's name verbatim as the channel type.
 */
package com.calnovan.xinleju.common.pay;

public enum PayType {
    upay, alipay, weixin;
}
