/*
 * Wraps the list of module name and URL pairs under module_list.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.util.List;

public class HomeUrlsList {
	public List<HomeUrls> module_list;
	
}
