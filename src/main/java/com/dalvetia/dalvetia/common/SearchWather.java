/*
 * After each edit, sets the static flag is when the text holds any surrogate pair. The flag is
 * shared by every instance, so it reflects whichever watched field changed last.
 */
package com.dalvetia.dalvetia.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 监听输入框：内容含表情等基本多文种平面以外的字符（服务器存不下）时，is为true
 */
public class SearchWather implements TextWatcher {
	public static boolean is = false;

	public SearchWather(EditText editText, Context context) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: one emoji is two chars but one code point, so the counts differ (1 against 2)
		// and is becomes true; plain Chinese text gives equal counts.
		String text = s.toString();
		is = text.codePointCount(0, text.length()) != text.length();
	}
}
