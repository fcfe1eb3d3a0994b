/*
 * Pairs a module name with its URL, as one entry of the home module list.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class HomeUrls {
	public String module_name;
	public String url;
}
