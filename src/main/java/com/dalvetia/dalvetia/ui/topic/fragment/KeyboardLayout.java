/*
 * Root layout that turns its parent's keyboard-state callback into its own listener interface and
 * passes each state value through unchanged.
 */
package com.dalvetia.dalvetia.ui.topic.fragment;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvetia.dalvetia.control.KeyboardListenRelativeLayout;

/** The topic screens' root layout: reports the soft keyboard shown (-3) and hidden (-2). */
public class KeyboardLayout extends KeyboardListenRelativeLayout {

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each state change is passed on as is. A null listener is accepted here but fails at the
	 * first state change.
	 */
	public void setOnkbdStateListener(final onKybdsChangeListener listener) {
		setOnKeyboardStateChangedListener(new IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				listener.onKeyBoardStateChange(state);
			}
		});
	}

	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}
}
