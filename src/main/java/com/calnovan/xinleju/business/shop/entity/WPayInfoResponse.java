/*
 * Reply to ShopRequest.getPayInfo, with its own int code, msg and WPayInfo data instead of fields
 * inherited from O2oResponse.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.pay.wxpay.WPayInfo;

import java.io.Serializable;

public final class WPayInfoResponse implements Serializable {

	public int code;

	public WPayInfo data;

	public String msg;



}
