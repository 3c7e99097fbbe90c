package com.dalvetia.dalvetia.control.pullrefresh;

import android.content.Context;
import android.widget.ScrollView;

/** A ScrollView that refreshes when pulled down from its top; content goes into getRefreshableView(). */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}
}
