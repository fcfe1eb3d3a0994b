/*
 * Response envelope whose balance arrives as a string, not a number.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class O2oShopBalanceResponse extends O2oResponse {
	public String balance;
}
