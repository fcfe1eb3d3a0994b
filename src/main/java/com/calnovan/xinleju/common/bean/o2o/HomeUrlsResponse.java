/*
 * Response envelope carrying the home module URL list in data.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class HomeUrlsResponse extends O2oResponse {
	public HomeUrlsList data;
}
