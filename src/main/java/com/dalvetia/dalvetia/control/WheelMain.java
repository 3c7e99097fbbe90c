package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.view.View;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.ui.setting.adapter.WheelAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The year, month and day wheels of the date picker (views year, month, day), started at the
 * given yyyy-MM-dd date or today. The day wheel follows the month length, leap years included.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private int[] initDate;

	public WheelMain(View view, String initDateStr) {
		this.view = view;
		initDate = DateUtil.splitDateStr(initDateStr);
		if (initDate == null) {
			Calendar today = Calendar.getInstance();
			initDate = new int[] { today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH) };
		}
	}

	public void initDateTimePicker(Context context) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
		wv_year.setCurrentItem(initDate[0] - START_YEAR);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCurrentItem(initDate[1] - 1);
		wv_day = (WheelView) view.findViewById(R.id.day);
		updateDays();
		wv_day.setCurrentItem(initDate[2] - 1);
		OnWheelChangedListener monthLength = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(monthLength);
		wv_month.addChangingListener(monthLength);
	}

	/** Gives the day wheel the days of the chosen month, keeping the day where it still exists. */
	private void updateDays() {
		int days = new GregorianCalendar(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = wv_day.getCurrentItem();
		wv_day.setAdapter(new NumericWheelAdapter(1, days));
		wv_day.setCurrentItem(Math.min(day, days - 1));
	}

	/** The picked date as yyyy-MM-dd. */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	private static class NumericWheelAdapter implements WheelAdapter {
		private final int min;
		private final int max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(max).length();
		}
	}
}
