/*
 * Wraps one emoji's characters in a serializable value that can only be created through the two
 * static factories.
 */
package com.calnovan.xinleju.common.view.im.emoji;

import java.io.Serializable;

/**
 * 一个表情：它的字符。表情面板里的删除格用字符串"delete"表示。
 */
public class Emojicon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String emoji;

	private Emojicon() {
	}

	public static Emojicon fromChars(String chars) {
		Emojicon emojicon = new Emojicon();
		emojicon.emoji = chars;
		return emojicon;
	}

	/**
	 * Character.toChars yields a surrogate pair above U+FFFF, so 0x1F600 becomes a two-char
	 * string.
	 */
	public static Emojicon fromCodePoint(int codePoint) {
		return fromChars(new String(Character.toChars(codePoint)));
	}

	public String getEmoji() {
		return emoji;
	}
}
