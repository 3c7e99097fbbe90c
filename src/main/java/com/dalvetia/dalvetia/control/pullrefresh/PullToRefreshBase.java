/*
 * Stacks a fixed-height header above the view from createRefreshableView and hides it with
 * negative top padding. onInterceptTouchEvent takes over a gesture once isReadyForPullDown holds
 * and the finger has moved down past the touch slop. onTouchEvent then scrolls the layout by part
 * of each move to reveal the header. A release past the header's height enters REFRESHING and
 * leaves the header showing; any other release scrolls back. setState drives the arrow, progress
 * and hint, and REFRESHING blocks new drags until onPullDownRefreshComplete.
 */
package com.dalvetia.dalvetia.control.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;

/**
 * A refreshable view under a pull-down header (pull_to_refresh_header), which is this class's
 * ILoadingLayout. Pulling the view down from its top past the header's height and releasing
 * calls onPullDownToRefresh; the header then shows until onPullDownRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {
	/** The header moves by the finger's distance divided by this. */
	private static final float OFFSET_RADIO = 2.0f;

	private final T mRefreshableView;
	private final View mHeaderArrow;
	private final View mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	/**
	 * Height of the header content; it is both the hidden offset and the release threshold.
	 */
	private final int mHeaderHeight;
	/**
	 * Moves up to this many px stay with the child, so taps and small scrolls are not taken.
	 */
	private final int mTouchSlop;
	private State mState = State.NONE;
	private OnRefreshListener<T> mRefreshListener;
	private float mLastMotionY;
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderArrow = header.findViewById(R.id.pull_to_refresh_header_arrow);
		mHeaderProgress = header.findViewById(R.id.pull_to_refresh_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
		mHeaderHeight = header.findViewById(R.id.pull_to_refresh_header_content).getLayoutParams().height;
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Called from the superclass constructor, before a subclass's own field initializers run,
		// so an implementation must not rely on them.
		mRefreshableView = createRefreshableView(context);
		// Height 0 with weight 1 gives the child all the space below the header.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// The header sits above the top edge until the view is pulled down.
		setPadding(0, -mHeaderHeight, 0, 0);
		setState(State.RESET);
	}

	/** Creates the view that is wrapped. */
	protected abstract T createRefreshableView(Context context);

	/** Whether the wrapped view shows its top, so that a drag down pulls the header. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void onPullDownRefreshComplete() {
		setState(State.RESET);
		// Scroll 0 puts the header back above the top edge, where the padding keeps it.
		scrollTo(0, 0);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderTime.setText(label);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && mState != State.REFRESHING && isReadyForPullDown()
					&& ev.getY() - mLastMotionY > mTouchSlop) {
				mIsBeingDragged = true;
				// Re-based here so the header starts moving from the point the drag was
				// recognised, not jumping by the slop.
				mLastMotionY = ev.getY();
			}
			break;
		// UP, CANCEL and other actions end any drag.
		default:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Clamped at 0 so the layout never scrolls below its resting place. From 0, a 60 px
			// move down gives -30; a later move up reduces it again.
			int scrollY = Math.min(0, (int) (getScrollY() - (ev.getY() - mLastMotionY) / OFFSET_RADIO));
			mLastMotionY = ev.getY();
			scrollTo(0, scrollY);
			// Scale is the revealed fraction of the header: -scrollY 50 with a 100 px header gives
			// 0.5, and onPull turns that into 90 degrees.
			onPull(-scrollY / (float) mHeaderHeight);
			setState(-scrollY > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mIsBeingDragged = false;
			if (mState == State.RELEASE_TO_REFRESH) {
				setState(State.REFRESHING);
				// Scrolls to show exactly the header while the refresh runs.
				scrollTo(0, -mHeaderHeight);
				if (mRefreshListener != null) {
					mRefreshListener.onPullDownToRefresh(this);
				}
			} else {
				onPullDownRefreshComplete();
			}
		}
		return true;
	}

	@Override
	public int getContentSize() {
		return mHeaderHeight;
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void onPull(float scale) {
		mHeaderArrow.setRotation(Math.min(scale, 1f) * 180);
	}

	@Override
	public void setState(State state) {
		mState = state;
		boolean refreshing = state == State.REFRESHING;
		mHeaderArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(refreshing ? R.string.pull_to_refresh_header_hint_loading
				: state == State.RELEASE_TO_REFRESH ? R.string.pull_to_refresh_header_hint_ready
						: R.string.pull_to_refresh_header_hint_normal);
	}

	public interface OnRefreshListener<V extends View> {
		/** The view was pulled down and released past the header. */
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}
}
