/*
 * Drives custom views inside a Robolectric activity with synthetic touches, clicks and layouts,
 * and records their callbacks in lists that are compared with the expected order. Two helpers are
 * shared. layout gives each view a fixed 480x800 frame, so pull distances are measured against a
 * known height. drag sends one down, ten evenly spaced moves and one up. The tests cover
 * XListView's header and footer rows with pull-to-refresh and load-more, PullToRefreshScrollView's
 * pull threshold and states, CustomDatePicker's month-length clamping, and KeyboardLayout's
 * reports on height changes.
 */
package com.dalvetia.dalvetia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.control.pullrefresh.ILoadingLayout;
import com.dalvetia.dalvetia.control.pullrefresh.PullToRefreshBase;
import com.dalvetia.dalvetia.control.pullrefresh.PullToRefreshScrollView;
import com.dalvetia.dalvetia.ui.topic.fragment.KeyboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Drags from y0 to y1 in steps and releases. */
	private static void drag(View view, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Move i is at y0 + (y1 - y0) * i / 10 and is 1 ms later than the one before; for
			// drag(list, 10, 400) the moves fall at 49, 88, … 400.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	private static void layout(View view) {
		// EXACTLY specs force the size whatever the content is, so measure followed by layout
		// leaves the view at exactly 480x800.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	@Test
	public void xListViewKeepsItsHeaderAtPositionZeroAndRefreshesOnlyWhenPulled() {
		final List<String> calls = new ArrayList<String>();
		XListView list = new XListView(activity);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { calls.add("refresh"); }
			public void onLoadMore() { calls.add("more"); }
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		// Callers read adapter row position - 1; header and footer take no clicks.
		assertEquals(5, list.getCount());
		assertEquals("a", list.getItemAtPosition(1));
		assertFalse(list.getAdapter().isEnabled(0));
		assertFalse(list.getAdapter().isEnabled(4));
		list.startRefresh();
		// startRefresh only shows the refreshing header and does not call onRefresh; only the
		// user's drag below does.
		assertTrue(calls.isEmpty());
		list.stopRefresh();
		layout(list);
		drag(list, 10, 400);
		assertEquals(Arrays.asList("refresh"), calls);
		list.stopRefresh();
		list.setPullLoadEnable(true);
		list.getAdapter().getView(4, null, list).performClick();
		// The footer is clicked twice while the first load is still open, yet the assert below
		// expects a single "more".
		list.getAdapter().getView(4, null, list).performClick();
		assertEquals(Arrays.asList("refresh", "more"), calls);
		// stopLoadMore(true) switches the footer's hint text to its no-more-data message.
		list.stopLoadMore(true);
		assertEquals("没有更多数据了", ((TextView) list.getAdapter().getView(4, null, list)
				.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
	}

	@Test
	public void pullToRefreshScrollViewCallsBackWhenPulledPastItsHeader() {
		final List<String> calls = new ArrayList<String>();
		PullToRefreshScrollView pull = new PullToRefreshScrollView(activity);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) { calls.add("down"); }
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) { calls.add("up"); }
		});
		pull.getRefreshableView().addView(new View(activity), new ViewGroup.LayoutParams(480, 2000));
		layout(pull);
		// A 50-pixel pull stays under the refresh threshold, so nothing fires and the state falls
		// back to RESET; the 490-pixel pull below passes the threshold.
		drag(pull, 10, 60);
		assertTrue(calls.isEmpty());
		assertEquals(ILoadingLayout.State.RESET, pull.getState());
		drag(pull, 10, 500);
		assertEquals(Arrays.asList("down"), calls);
		assertEquals(ILoadingLayout.State.REFRESHING, pull.getState());
		pull.onPullDownRefreshComplete();
		pull.setLastUpdatedLabel("2015-06-01 10:00:00");
		assertEquals(ILoadingLayout.State.RESET, pull.getState());
		// Once the refresh completes, the header is scrolled back out of sight, so scrollY returns
		// to 0.
		assertEquals(0, pull.getScrollY());
	}

	@Test
	public void datePickerReturnsThePickedDateAndFollowsMonthLengths() {
		final String[] picked = new String[1];
		// Starts on a leap day; one step on the year wheel reaches a non-leap year, so the day is
		// clamped to that month's last day, 28.
		CustomDatePicker picker = new CustomDatePicker(activity, "2000-02-29", new CustomDatePicker.OnSureBtnClickLisener() {
			public void onSure(String date) { picked[0] = date; }
		});
		picker.show();
		View content = picker.getContentView();
		WheelView year = (WheelView) content.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		content.findViewById(R.id.btn_sure).performClick();
		assertEquals("2001-02-28", picked[0]);
		assertFalse(picker.isShowing());
	}

	@Test
	public void keyboardLayoutReportsShownWhenItShrinksAndHiddenWhenItGrows() {
		final List<Integer> states = new ArrayList<Integer>();
		KeyboardLayout root = new KeyboardLayout(activity, null);
		root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) { states.add(state); }
		});
		// Heights of 800, then 400, then 800: the shrink reports -3 and the growth reports -2,
		// while the first layout reports nothing.
		root.layout(0, 0, 480, 800);
		root.layout(0, 0, 480, 400);
		root.layout(0, 0, 480, 800);
		assertEquals(Arrays.asList(-3, -2), states);
	}
}
