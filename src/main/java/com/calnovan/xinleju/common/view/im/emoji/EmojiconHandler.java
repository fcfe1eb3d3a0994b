/*
 * Builds the emoji panel's table of code points and maps single emoji strings to drawable ids,
 * which addEmojis uses to lay ImageSpans over matching characters. The table and the lookup share
 * FIRST, PAGE_SIZE and PAGES, so the accepted range is exactly the 40 panel code points U+1F600 to
 * U+1F627.
 */
package com.calnovan.xinleju.common.view.im.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * 表情表和表情图：表情面板每页20个（DATA的一行），图片是drawable里的emoji_码点，
 * 如U+1F600对应emoji_1f600，删除格对应emoji_delete。
 */
public class EmojiconHandler {

	private static final int FIRST = 0x1F600;
	private static final int PAGE_SIZE = 20;
	private static final int PAGES = 2;

	/** 表情面板：每页一组 */
	public static final Emojicon[][] DATA = new Emojicon[PAGES][PAGE_SIZE];

	static {
		for (int i = 0; i < PAGES; i++) {
			for (int j = 0; j < PAGE_SIZE; j++) {
				// Cell j of page i is FIRST + i*20 + j, so page 1 cell 0 is U+1F614.
				DATA[i][j] = Emojicon.fromCodePoint(FIRST + i * PAGE_SIZE + j);
			}
		}
	}

	private EmojiconHandler() {
	}

	/**
	 * 表情（或"delete"）的图片id，没有时为0
	 */
	public static int getEmojiResource(Context context, String emoji) {
		String name;
		if (emoji == null || emoji.length() == 0) {
			return 0;
		} else if ("delete".equals(emoji)) {
			name = "emoji_delete";
		} else {
			// Only one code point inside the 40-point range is accepted; any extra characters
			// after it fail the length check and give 0.
			int codePoint = emoji.codePointAt(0);
			if (codePoint < FIRST || codePoint >= FIRST + PAGES * PAGE_SIZE
					|| emoji.length() != Character.charCount(codePoint)) {
				return 0;
			}
			name = "emoji_" + Integer.toHexString(codePoint);
		}
		// getIdentifier returns 0 when no drawable has that name, so a missing image also yields
		// 0.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 把文字里的表情字符换成size大小的表情图
	 */
	public static void addEmojis(Context context, Spannable text, int size) {
		int length = text.length();
		for (int i = 0; i < length;) {
			// Steps by whole code points so a surrogate pair is looked up as one emoji rather than
			// as two halves.
			int codePoint = Character.codePointAt(text, i);
			int count = Character.charCount(codePoint);
			String chars = new String(Character.toChars(codePoint));
			int res = getEmojiResource(context, chars);
			if (res != 0) {
				// An existing ImageSpan on this range means an earlier call already replaced the
				// character.
				ImageSpan[] spans = text.getSpans(i, i + count, ImageSpan.class);
				if (spans.length == 0) {
					Drawable drawable = context.getResources().getDrawable(res);
					// Bounds must be set before the drawable goes into the span; size is the
					// caller's text size in pixels, giving a square image as tall as that size.
					drawable.setBounds(0, 0, size, size);
					text.setSpan(new ImageSpan(drawable), i, i + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			i += count;
		}
	}
}
