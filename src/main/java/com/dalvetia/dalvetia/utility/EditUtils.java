/*
 * Caps an EditText's content by StringUtil.getWordCount instead of by characters, trimming the
 * tail after each edit. Edits are also passed on to an optional extra watcher.
 */
package com.dalvetia.dalvetia.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dalvetia.dalvetia.common.util.StringUtil;

public class EditUtils {

	/**
	 * 限制输入长度（按StringUtil.getWordCount计：汉字算2个），超出的部分被删掉；
	 * watcher不为null时，输入变化同时转给它
	 */
	public static void limitEditTextLength(final EditText editText, final int maxLength, final TextWatcher watcher) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (watcher != null) {
					watcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (watcher != null) {
					watcher.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trims one character at a time from the end until the prefix fits. For example,
				// with a count of 6 and maxLength 4, end steps back from the full length until the
				// prefix's count is at most 4.
				if (StringUtil.getWordCount(s.toString()) > maxLength) {
					int end = s.length();
					while (end > 0 && StringUtil.getWordCount(s.subSequence(0, end).toString()) > maxLength) {
						end--;
					}
					// 删除时会再次回调本方法，届时长度已合规
					s.delete(end, s.length());
					// Returns without calling the extra watcher, so it never sees the over-long
					// text. It only sees the trimmed result, through the next afterTextChanged
					// call.
					return;
				}
				if (watcher != null) {
					watcher.afterTextChanged(s);
				}
			}
		});
	}
}
