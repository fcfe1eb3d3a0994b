package com.calnovan.xinleju.framework.ui.pull;

/**
 * 操作
 */
public enum Operation {

	/**
	 * 下拉
	 */
	pullDown,

	/**
	 * 上拉
	 */
	pullUp
}
