package com.calnovan.xinleju.common.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, in the order shown.
 */
public class SwipeMenu {

	private final List<String> titles = new ArrayList<String>();

	SwipeMenu(MenuItemControlBean bean) {
		if (bean != null) {
			if (bean.getName1() != null) {
				titles.add(bean.getName1());
			}
			if (bean.getName2() != null) {
				titles.add(bean.getName2());
			}
		}
	}

	public List<String> getTitles() {
		return titles;
	}
}
