package com.calnovan.xinleju.framework.ui.pull;

/**
 * 状态
 */
public enum State {
	/**
	 * 初始化，表示在初始化的情况下可能需要显示的东西。
	 */
	init,

	/**
	 * 准备下拉刷新或者上拉加载更多
	 */
	ready,

	/**
	 * 执行下拉刷新或者上拉加载更多
	 */
	doing,

	/**
	 * 结束
	 */
	done,;
}
