/*
 * Mutable holder for the text, link and images of one share. Every field starts null, and
 * ShareDialog reads it only when the user picks a platform.
 */
package com.calnovan.xinleju.framework.share;

import java.util.ArrayList;

/**
 * 分享内容
 */
public final class ShareContent {

	private String title;

	private String summary;

	private String linkUrl;

	private String iconUrl;

	/**
	 * ShareDialog uses only the first entry, and only when iconUrl is empty.
	 */
	private ArrayList<String> images;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	/**
	 * 图标：网址或本地文件路径
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * 图片：网址或本地文件路径
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
}
