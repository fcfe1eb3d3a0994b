/*
 * Declares only a private array of labels for payable fee items.
 */
package com.calnovan.xinleju.common.view.o2o;

public class HouseFeeAgentSelectLayer {
	private String[] payAgentItemsName = new String[] { "请选择代缴项目", "水费", "电费",
			"燃气费", "固话宽带费", "", "", "" };

}
