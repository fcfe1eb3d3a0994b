/*
 * Serializable payment reply with a status code, a message, an order and a payment info string.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class AlipayInfo implements Serializable{
	public String code;
	public String message;
	public CreateOrder order;
	public String payInfo;
}
