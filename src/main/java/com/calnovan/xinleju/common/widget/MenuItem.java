package com.calnovan.xinleju.common.widget;

/**
 * One entry of a PopupMenu. The id is the entry's position in the order it was added.
 */
public class MenuItem {

	private final int itemId;
	private final String title;

	public MenuItem(int itemId, String title) {
		this.itemId = itemId;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}
}
