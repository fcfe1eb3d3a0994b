/*
 * Serializable payment status report that ties a user id and an external order id to a result
 * status, all set by the constructor.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class PayStatu implements Serializable{
	public String userId;
	public String outOrderId;
	public String resultStatus;
	public PayStatu(String mUserId, String mOutOrderId, String mResultStatus) {
		this.userId = mUserId;
		this.outOrderId = mOutOrderId;
		this.resultStatus = mResultStatus;
	}
}
