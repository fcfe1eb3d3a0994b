/*
 * Response envelope whose data field is a Trade.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class OrderCreateResponse extends O2oResponse {
	
	public Trade data;
	
}
