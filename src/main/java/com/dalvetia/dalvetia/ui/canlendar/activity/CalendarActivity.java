/*
 * Shows one month of a device's daily air-quality levels as a week grid. changeMonth moves mMonth,
 * clears the old days and requests that month. dataLoaded turns the answer into a map keyed by
 * day, and showMonth rebuilds mCells for the grid from mMonth and that map. mParams marks the
 * newest request so that late answers are dropped. The month and the map survive recreation
 * through the saved state.
 */
package com.dalvetia.dalvetia.ui.canlendar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.network.Netpath;
import com.dalvetia.api.RootData;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.MonthsDayModel;
import com.dalvetia.dalvetia.model.SerializableMap;
import com.dalvetia.dalvetia.ui.ActivityUtils;
import com.dalvetia.dalvetia.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 空气日历: the month of the device (extras "currentDeviceId", "detype") with a face a day for its air quality,
 * weeks from Sunday; the previous and next month on the buttons; a tapped day's detail below.
 */
public class CalendarActivity extends BaseActivity implements CacheManager.Callback,
		AdapterView.OnItemClickListener {

	/**
	 * Request id handed to the cache manager for the month load.
	 */
	private static final int CALLBACK_MONTH = 1;
	/** The faces of the levels "1" (优) to "4" (无数据). */
	private static final List<String> LEVELS = Arrays.asList("1", "2", "3", "4");
	/**
	 * Same order as LEVELS: the face at LEVELS index i is FACES[i].
	 */
	private static final int[] FACES = { R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4 };

	private String mDeviceId;
	private String mDtype;
	/** The first day of the month shown. */
	private Calendar mMonth;
	/** The shown month's days by day of the month, as the server gave them. */
	private SerializableMap mDays = new SerializableMap();
	/**
	 * Grid cells in display order, rebuilt by showMonth; DayAdapter and onItemClick both read it
	 * by position.
	 */
	private final List<MonthsDayModel> mCells = new ArrayList<MonthsDayModel>();
	private DayAdapter mAdapter = new DayAdapter();
	private CacheManager mCacheManager;
	/**
	 * The newest month request; dataLoaded compares against it by identity.
	 */
	private CacheParams mParams;
	private TextView mMonthTv;
	private TextView mDayTv;
	private TextView mPollutionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("空气日历");
		mDeviceId = getIntent().getStringExtra("currentDeviceId");
		mDtype = getIntent().getStringExtra("detype");
		mCacheManager = getCacheManager();
		mMonthTv = (TextView) findViewById(R.id.currentMonth);
		mDayTv = (TextView) findViewById(R.id.tv_day);
		mPollutionTv = (TextView) findViewById(R.id.txt_pollution);
		findViewById(R.id.prevMonth).setOnClickListener(this);
		findViewById(R.id.nextMonth).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.gv_calendar);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		// After recreation the saved month is reused. If its data had not arrived yet (map null)
		// it is requested again; otherwise it is drawn from the saved map with no network call.
		if (savedInstanceState != null) {
			mMonth = (Calendar) savedInstanceState.getSerializable("month");
			mDays = (SerializableMap) savedInstanceState.getSerializable("days");
			if (mDays.getMap() == null) {
				changeMonth(0);
			} else {
				showMonth();
			}
		} else {
			// Starting on day 1 lets showMonth take mMonth's weekday as the month's first weekday,
			// and keeps month steps free of end-of-month clamping.
			mMonth = Calendar.getInstance();
			mMonth.set(Calendar.DAY_OF_MONTH, 1);
			changeMonth(0);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.calendar;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("month", mMonth);
		outState.putSerializable("days", mDays);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCacheManager.cancel(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prevMonth:
			changeMonth(-1);
			break;
		case R.id.nextMonth:
			changeMonth(1);
			break;
		default:
			// Any other click goes to BaseActivity's handler.
			super.onClick(v);
		}
	}

	private void changeMonth(int months) {
		// add also rolls the year: December plus 1 gives January of the next year, and January
		// minus 1 gives December of the year before.
		mMonth.add(Calendar.MONTH, months);
		// Clearing first makes showMonth draw the new month without faces until its answer comes,
		// and tells onCreate after recreation that the data is still missing.
		mDays.setMap(null);
		mDayTv.setText("");
		mPollutionTv.setText("");
		showMonth();
		// Calendar.MONTH counts from 0, so 1 is added: March is 2 in Calendar and is sent as 3.
		String url = "http://api.airdevice.example/v2.2/Devices/" + mDeviceId + "/Calendar/" + mDtype
				+ "?year=" + mMonth.get(Calendar.YEAR) + "&month=" + (mMonth.get(Calendar.MONTH) + 1);
		// A fresh CacheParams on every change, so dataLoaded can tell this request from older
		// ones.
		mParams = new CacheParams(new Netpath(url, 12));
		mCacheManager.load(CALLBACK_MONTH, mParams, this);
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// When prehandleNetworkData refuses the result, a short error tip is shown and the grid
		// keeps its faceless days.
		if (!ActivityUtils.prehandleNetworkData(this, this, id, params, result, false)) {
			ActivityUtils.showErrorTip(getApplicationContext());
			return;
		}
		// An answer for a month left meanwhile is not shown.
		if (params != mParams) {
			return;
		}
		// Each item is marked as in the month and keyed by its day of month; a later item for the
		// same day replaces an earlier one.
		List<MonthsDayModel> days = JSON.parseArray(((RootData) result.getData()).jsonArray.toString(),
				MonthsDayModel.class);
		Map<Integer, MonthsDayModel> map = new HashMap<Integer, MonthsDayModel>();
		for (MonthsDayModel day : days) {
			day.setCurrentMonth(true);
			map.put(day.getDay(), day);
		}
		// Stored in mDays so that onSaveInstanceState keeps it.
		mDays.setMap(map);
		showMonth();
	}

	/** Fills the weeks of the month: the days of the month with their data, and the days around them. */
	private void showMonth() {
		// M is unpadded, so March shows as 3月, not 03月.
		mMonthTv.setText(new SimpleDateFormat("yyyy年M月").format(mMonth.getTime()));
		mCells.clear();
		// Cloned so that walking day forward leaves mMonth on the first of the month.
		Calendar day = (Calendar) mMonth.clone();
		// Leading cells from the previous month: SUNDAY is 1, so a month that starts on a
		// Wednesday (4) gets 3 of them.
		int before = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		day.add(Calendar.DAY_OF_MONTH, -before);
		// Rounds the leading cells plus the month length up to whole weeks: 3 + 31 = 34, and (34 +
		// 6) / 7 * 7 = 35 cells. A 28-day month starting on a Sunday gives exactly 28.
		int cells = (before + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
		for (int i = 0; i < cells; i++) {
			// Comparing the month alone is enough, since the walk reaches at most six days outside
			// the month.
			boolean inMonth = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
			// In-month days take the server's model when it has one. Other days, and days the
			// server did not send, get a fresh model with only the day and the in-month flag, so
			// they show no face.
			MonthsDayModel cell = inMonth && mDays.getMap() != null
					? mDays.getMap().get(day.get(Calendar.DAY_OF_MONTH)) : null;
			if (cell == null) {
				cell = new MonthsDayModel();
				cell.setDay(day.get(Calendar.DAY_OF_MONTH));
				cell.setCurrentMonth(inMonth);
			}
			mCells.add(cell);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MonthsDayModel day = mCells.get(position);
		// Days of other months and days without a detail are ignored, and the last shown detail
		// stays.
		if (!day.isCurrentMonth() || day.getDetail() == null) {
			return;
		}
		mDayTv.setText((mMonth.get(Calendar.MONTH) + 1) + "月" + day.getDay() + "日");
		String detail = day.getDetail();
		// KSI and KCI are appended together only when KSI is non-empty.
		if (day.getKsi() != null && day.getKsi().length() > 0) {
			detail += "    KSI " + day.getKsi() + "    KCI " + day.getKci();
		}
		mPollutionTv.setText(detail);
	}

	/**
	 * Grid adapter with no data of its own: it reads mCells, so showMonth's notifyDataSetChanged
	 * is what refreshes it.
	 */
	private class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCells.size();
		}

		@Override
		public MonthsDayModel getItem(int position) {
			return mCells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against the grid without attaching, so the grid's layout params apply
				// to the cell.
				convertView = getLayoutInflater().inflate(R.layout.calendar_item, parent, false);
			}
			MonthsDayModel day = getItem(position);
			TextView dayTv = (TextView) convertView.findViewById(R.id.tvtext);
			dayTv.setText(String.valueOf(day.getDay()));
			dayTv.setTextColor(day.isCurrentMonth() ? Color.rgb(0x33, 0x33, 0x33) : Color.LTGRAY);
			ImageView face = (ImageView) convertView.findViewById(R.id.iv_face);
			// A face outside LEVELS, null included, gives -1 and clears the image, so a recycled
			// cell keeps no old face.
			int level = LEVELS.indexOf(day.getFace());
			if (level < 0) {
				face.setImageDrawable(null);
			} else {
				face.setImageResource(FACES[level]);
			}
			return convertView;
		}
	}
}
