/*
 * Minimal string key-value store.
 */
package com.calnovan.xinleju.framework.settings;

/**
 * 按键保存的设置项
 */
public interface ISetting {

	void setSetting(String key, String value);

	/**
	 * 没有保存过时返回null
	 */
	String getString(String key);
}
