/*
 * Immutable holder for one TabView page: the bar title, the fragment to show, and an index that
 * TabView turns into the fragment's tag, so each tab needs its own index.
 */
package com.calnovan.xinleju.framework.ui.tab;

import android.support.v4.app.Fragment;

/**
 * TabView的一个标签页
 */
public final class Tab {

	private final int index;

	private final String title;

	private final Fragment fragment;

	/**
	 * @param index
	 *            标签的位置
	 * @param title
	 *            标签文字
	 * @param fragment
	 *            标签页内容
	 */
	public Tab(int index, String title, Fragment fragment) {
		this.index = index;
		this.title = title;
		this.fragment = fragment;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
