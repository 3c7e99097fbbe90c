/*
 * Turns swiping off by refusing both to intercept and to handle touches while the flag is false.
 * Children still get their touches, and setCurrentItem still changes pages.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping is turned on and off by setScanScroll; setCurrentItem always works. */
public class CustomViewPager extends ViewPager {
	private boolean isCanScroll = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the flag false the pager never intercepts, so a child keeps its whole gesture.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false also tells the parent that this pager did not consume the touch.
		return isCanScroll && super.onTouchEvent(ev);
	}
}
