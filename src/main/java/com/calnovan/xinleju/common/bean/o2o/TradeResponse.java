/*
 * Adds a public data field holding one Trade to what O2oResponse carries.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class TradeResponse extends O2oResponse {
    public Trade data;
}
