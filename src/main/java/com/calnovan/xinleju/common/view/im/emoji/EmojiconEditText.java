/*
 * An EditText that adds emoji image spans to its own editable text after every change, sized to
 * its current text size.
 */
package com.calnovan.xinleju.common.view.im.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入时把表情字符显示成表情图的输入框
 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (getText() != null) {
			// The whole text is rescanned each time, not just the changed range; addEmojis skips
			// characters that already carry an ImageSpan, so repeated passes do not stack spans.
			EmojiconHandler.addEmojis(getContext(), getText(), (int) getTextSize());
		}
	}
}
