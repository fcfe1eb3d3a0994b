/*
 * Serializable result of creating a payment order: agreement flag, trade number, return code and
 * message, state, gate and last four card digits.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public final class CreatePayOrderResult implements Serializable{
	public boolean agreePay;
	public String tradeNo;
	public String retMsg;
	public String tradeState;
	public String retCode;
	public String gateId;
	public String gateName;
	public String lastFourCardid;
	
}
