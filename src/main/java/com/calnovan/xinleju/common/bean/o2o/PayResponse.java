/*
 * Payment reply with a return code, message and trade number both at the top level and inside
 * data.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class PayResponse extends O2oResponse{
	public String retMsg;
	public String tradeNo;
	public PayResult data;
	public String retCode;
}
