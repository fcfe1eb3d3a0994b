package com.calnovan.xinleju.framework.ui.pull;

import android.content.Context;
import android.view.View;

/**
 * 在构建每个状态下的PullView时都将调用本接口获取。
 */
public interface PullViewAdapter {

	/**
	 * 有几种下拉界面类型
	 * 
	 * @param operation
	 *            下拉刷新或上拉加载更多
	 * @return 类型数
	 */
	int getPullViewTypeCount(Operation operation);

	/**
	 * 根据不同的操作和状态返回不同的View类型。
	 * 
	 * @param operation
	 *            下拉刷新或上拉加载更多
	 * @param state
	 *            状态
	 * @return View类型
	 */
	int getPullViewType(Operation operation, State state);

	/**
	 * 获取下拉或者上拉界面
	 * 
	 * @param context
	 *            Android上下文Context
	 * @param operation
	 *            下拉刷新或上拉加载更多
	 * @param state
	 *            状态
	 * @param view
	 *            已有的PullView
	 * @param result
	 *            操作结果
	 * @return PullView
	 */
	View getPullView(Context context, Operation operation, State state,
			View view, Result result);

}
