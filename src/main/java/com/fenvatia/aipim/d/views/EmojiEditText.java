package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不接受表情符号的输入框
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Adds the emoji filter after any filters set from XML, such as maxLength.
	 */
	private void init() {
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new EmojiFilter();
		setFilters(filters);
	}

	/**
	 * Drops emoji from typed or pasted text: characters outside the Basic Multilingual Plane
	 * (surrogate pairs), the BMP symbol blocks emoji use, and the variation selector that
	 * follows them. Everything else passes unchanged.
	 */
	private static class EmojiFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = null;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (isEmoji(c)) {
					if (sb == null) {
						sb = new StringBuilder(source.subSequence(start, i));
					}
				} else if (sb != null) {
					sb.append(c);
				}
			}
			// null keeps the source as it is.
			return sb == null ? null : sb.toString();
		}

		private static boolean isEmoji(char c) {
			return Character.isSurrogate(c)
					|| (c >= 0x2600 && c <= 0x27BF) // 杂项符号、装饰符号
					|| (c >= 0x2B00 && c <= 0x2BFF) // 箭头等符号
					|| c == 0xFE0F || c == 0x200D;
		}
	}
}
