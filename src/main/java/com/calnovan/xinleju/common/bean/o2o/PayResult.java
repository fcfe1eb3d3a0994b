/*
 * Serializable payment result: return code, message and trade number.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class PayResult implements Serializable{
	public String retMsg;
	public String tradeNo;
	public String retCode;
}
