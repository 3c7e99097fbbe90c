/*
 * Tells a listener when its height changes by more than 100 px, which is used to detect the soft
 * keyboard opening or closing.
 */
package com.dalvetia.dalvetia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

//需要输入法窗口监听处理，则实现该自定义控件
public class DalvetiaRelativeLayout extends RelativeLayout {
	
	private onKeyboardListener mKeyboardListener;

	public DalvetiaRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyboardListener(onKeyboardListener keyboardListener) {
		mKeyboardListener = keyboardListener;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Taking the absolute value catches both shrinking and growing; e.g. 1800 to 1000 gives
		// 800.
		int kh = Math.abs(h - oldh);
		if (kh > 100) {
			mKeyboardListener.change(kh);
		}

	}

	public interface onKeyboardListener {
		public void change(int height);
	}
}
