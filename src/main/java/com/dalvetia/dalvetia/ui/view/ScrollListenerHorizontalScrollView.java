/*
 * Reports scroll state to a listener. A touch move reports TOUCH_SCROLL. After the finger lifts, a
 * runnable checks getScrollX every 50 ms on the Handler from setHandler, reporting FLING while the
 * position changes and IDLE once it holds still. setHandler must be called before touches arrive.
 * Fling speed is cut to a third.
 */
package com.dalvetia.dalvetia.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	// Scroll 类型：IDLE-闲置状态；TOUCH_SCROLL：Touch状态下的滚动；
	// FLING：Touch状态后松开的惯性滑动
	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	// Scroll 变化的回调接口。在滚动状态变化时通知监听者
	public interface ScrollViewListener {
		public void onScrollChanged(ScrollType scrollType);
	}

	private ScrollViewListener scrollViewListener;

	@Override
	public void fling(int velocityX) {
		// For example, a velocity of 3000 is flung at 1000.
		super.fling(velocityX / 3);
	}
	
	private Handler mHandler;
	public int mLeft;
	public int mRight;

	public void setHandler(Handler handler) {
		mHandler = handler;
	};

	public ScrollListenerHorizontalScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollListenerHorizontalScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenerHorizontalScrollView(Context context) {
		super(context);
	}

	// 上次检查时记录的滚动位置，用于判断滚动是否已停止
	private int currentX = -9999999;

	// 当前滚动状态
	private ScrollType scrollType = ScrollType.IDLE;

	// 检查滚动状态的间隔时间（毫秒）
	private int scrollDealy = 50;

	// 根据滚动位置的变化进行ScrollType转换的Runnable
	private Runnable scrollRunnable = new Runnable() {
		public void run() {
			// currentX starts far out of range, so the first check after a release usually counts
			// as moving.
			if (getScrollX() == currentX) {
				Log.d("", "停止滚动");
				scrollType = ScrollType.IDLE;
				if (scrollViewListener != null) {
					scrollViewListener.onScrollChanged(scrollType);
				}
				// When the position holds still, the runnable stops rescheduling itself.
				mHandler.removeCallbacks(this);
			} else {

				Log.d("", "Fling。。。。。");
				scrollType = ScrollType.FLING;
				if (scrollViewListener != null) {
					scrollViewListener.onScrollChanged(scrollType);
				}

				// Records the position for the next comparison 50 ms later.
				currentX = getScrollX();
				mHandler.postDelayed(this, scrollDealy);
			}
		}
	};

	private float mLastMotionY = -1;

	public void setScope(int[] xScope) {
		mLeft = xScope[0];
		mRight = xScope[1];
		
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();

			break;
		case MotionEvent.ACTION_UP:
			// Starts polling once the finger lifts.
			mHandler.post(scrollRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			scrollType = ScrollType.TOUCH_SCROLL;
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(scrollType);
			}
			// Cancels a pending check so a renewed drag is not reported as IDLE or FLING.
			mHandler.removeCallbacks(scrollRunnable);
			break;
		}
		// Scrolling itself is still handled by the superclass.
		return super.onTouchEvent(ev);
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}
}
