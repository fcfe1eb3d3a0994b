/*
 * Serializable set of payment order parameters, all held as strings. The full constructor fills
 * seven of the sixteen fields and leaves the rest null.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class CreateOrder implements Serializable {
	public String service;
	public String partner;
	public String sellerId;
	public String inputCharset;
	public String paymentType;
	public String outNotifyUrl;
	public String body;
	public String subject;
	public String outTradeNo;
	public String orderId;
	public String totalFee;
	public String sign;
	public String signType;
	public String userId;
	public String merPriv;
	public String itBPay;
	

	/**
	 * The notifyUrl argument goes into outNotifyUrl; the service, partner, signing and
	 * trade-number fields stay null.
	 */
	public CreateOrder(String body, String subject, String totalFee, String userId, String orderId, String notifyUrl,
			String merPriv) {
		this.body = body;
		this.subject = subject;
		this.totalFee = totalFee;
		this.userId = userId;
		this.orderId = orderId;
		this.outNotifyUrl = notifyUrl;
		this.merPriv = merPriv;
	}
	/**
	 * This no-argument form leaves all sixteen fields null.
	 */
	public CreateOrder() {
	}

}
