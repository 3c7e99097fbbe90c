/*
 * Turns upward drags at the end of the list into load-more requests. onTouchEvent turns each MOVE
 * into a raw-Y delta for onPull, and UP or CANCEL calls onRelease, which starts loading if the
 * upward pull summed past PULL_LOAD_MORE_DELTA. Subclasses override onPull and onRelease, and
 * return true from onPull to take a move away from normal scrolling. The list is its own scroll
 * listener and passes events on to the one given to setOnScrollListener. mPullLoading keeps
 * startLoadMore from firing again until stopLoadMore or setPullLoadEnable clears it.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;

/**
 * A list with a load-more footer and no header: list positions are adapter indices. Pulling up at
 * the end of the list, or tapping the footer, calls onLoadMore once until stopLoadMore.
 */
public class ZListView extends ListView implements AbsListView.OnScrollListener {
	/** Pull distance (px) past which a release at the end loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Protected so that subclasses can call onRefresh on the same listener.
	 */
	protected IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Set on the first setAdapter so the footer is added once, ahead of super.setAdapter, however
	 * many adapters follow.
	 */
	private boolean mFooterAdded;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * -1 means no DOWN has been seen, so the next MOVE gives a delta of 0.
	 */
	private float mLastY = -1;
	/**
	 * Upward distance summed over the current drag; never below 0.
	 */
	private float mPullUp;
	private boolean mPulled;

	public ZListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public ZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Goes to super because this class overrides setOnScrollListener to store the outside
		// listener instead.
		super.setOnScrollListener(this);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.common_xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also drops any load in progress without telling the listener.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		setFooterState(false);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	/** Stops loading; with noMore the footer says that nothing more is left. */
	public void stopLoadMore(boolean noMore) {
		// stopLoadMore resets the hint first, so the no-more text set next is not overwritten; it
		// is set even when no load was running.
		stopLoadMore();
		if (noMore) {
			mFooterHint.setText(R.string.pull_to_refresh_no_more_data);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void setFooterState(boolean ready) {
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(mPullLoading ? View.GONE : View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	protected void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(false);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** Handles a drag of deltaY px (positive = down); returns true when the drag was taken. */
	protected boolean onPull(float deltaY) {
		// getCount includes the footer, so the test passes once the footer row is visible. Two
		// moves of -30 px give 60 px, past 50, and the hint switches to ready.
		if (mEnablePullLoad && !mPullLoading && getCount() > 0 && getLastVisiblePosition() == getCount() - 1
				&& (deltaY < 0 || mPullUp > 0)) {
			mPullUp = Math.max(0, mPullUp - deltaY);
			setFooterState(mPullUp > PULL_LOAD_MORE_DELTA);
		}
		// Always false, so the list still scrolls while the footer is pulled.
		return false;
	}

	/** Ends a drag. */
	protected void onRelease() {
		// Reset before startLoadMore so the next drag starts from 0 even if loading is refused.
		boolean load = mPullUp > PULL_LOAD_MORE_DELTA;
		mPullUp = 0;
		if (load) {
			startLoadMore();
		} else if (!mPullLoading) {
			setFooterState(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Returning before super keeps the list from scrolling a move the subclass took.
			if (onPull(deltaY)) {
				mPulled = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			onRelease();
			if (mPulled) {
				// A pull is no tap on the row under the finger.
				mPulled = false;
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** The list's callbacks: pull-down refresh and load-more. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
