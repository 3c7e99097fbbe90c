/*
 * Adds a pull-down header to ZListView's drag handling. onPull grows the header's content height
 * by part of each downward drag while the first row shows, and onRelease either starts a refresh
 * or folds the header back to zero. The content height read at setup is both the height shown
 * while refreshing and the threshold a release must pass. Drags the header does not take, and
 * every release, still reach ZListView's load-more handling.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;

/**
 * A ZListView with a pull-down refresh header of its own at list position 0, so adapter index =
 * position - 1. Pulling the header past its height and releasing calls onRefresh; startRefresh
 * only shows the refreshing header, for callers that load right after it.
 */
public class XListView extends ZListView {
	/**
	 * Divisor from drag to header growth: a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	public XListView(Context context) {
		super(context);
		initHeader(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		View header = LayoutInflater.from(context).inflate(R.layout.common_xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Read before setVisibleHeight(0), which writes the same layout params and would lose the
		// full height.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setVisibleHeight(0);
		setHeaderState(false);
		addHeaderView(header, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Shows the refreshing header without calling onRefresh. */
	public void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(false);
		setVisibleHeight(mHeaderHeight);
	}

	public void stopRefresh() {
		// Without a refresh running, a header left mid-pull is not touched.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false);
			setVisibleHeight(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(mPullRefreshing ? View.GONE : View.VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(mPullRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	@Override
	protected boolean onPull(float deltaY) {
		// Moving up while the header is partly open shrinks it first, so the list only scrolls
		// once the header is closed; from 40 px, a drag of -18 px leaves 30.
		if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
				&& (deltaY > 0 || getVisibleHeight() > 0)) {
			setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
			setHeaderState(getVisibleHeight() > mHeaderHeight);
			// Keeps the header row at the top while its height changes.
			setSelection(0);
			return true;
		}
		return super.onPull(deltaY);
	}

	@Override
	protected void onRelease() {
		// With a 60 px header, releasing at 70 px refreshes and releasing at 50 px folds the
		// header back.
		if (!mPullRefreshing && getVisibleHeight() > 0) {
			if (getVisibleHeight() > mHeaderHeight) {
				startRefresh();
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else {
				setVisibleHeight(0);
			}
		}
		super.onRelease();
	}

	/** The list's callbacks: pull-down refresh and load-more. */
	public interface IXListViewListener extends ZListView.IXListViewListener {
	}
}
