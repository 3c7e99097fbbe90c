/*
 * Shows one device's sensors as a strip of radio-button tabs tied to a ViewPager with one
 * SensorFragment page per sensor. The sensor list comes as a JSON array in the "data" extra, or
 * from the network through CacheManager when that extra is empty or unparsable, and both routes
 * end in initSensorView. That method filters and orders the sensors by the configured items, then
 * initSensorBarView builds the parallel lists mTabs, mItems and mFragments, whose positions match
 * one to one. Tab checks and page swipes keep each other in sync and set the title to the sensor's
 * name.
 */
package com.dalvetia.dalvetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.network.Netpath;
import com.dalvetia.api.JsonDataFactory;
import com.dalvetia.api.RootData;
import com.dalvetia.api.Sensor;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.adapter.FragmentViewPagerAdapter;
import com.dalvetia.dalvetia.ui.fragment.SensorFragment;
import com.dalvetia.dalvetia.utility.SensorUtils;
import com.dalvetia.dalvetia.utility.Utils;
import com.dalvetia.dalvetia.utility.XMLResParser.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SensorsActivity extends BaseActivity
		implements OnClickListener, OnPageChangeListener, CacheManager.Callback {

	/**
	 * Request id passed to load and matched again in dataLoaded.
	 */
	private static final int CALLBACK_DEVICES_SENSORS = 1;

	/**
	 * Page whose fragment is paused on the next page change; starts at 0, the pager's first page.
	 */
	private int currentPageIndex = 0;

	/**
	 * Sensor whose tab is checked first; 0 when the extra is absent, which then falls back to the
	 * first tab.
	 */
	private int mSensorId;
	private String mDeviceId;
	private String mDeviceSn;
	private String mDType;

	/**
	 * Configured sensors; their order, not the server's, sets the tab order.
	 */
	private Item[] mSensorItems;

	private View mWaitView;

	private LayoutInflater mInflater;

	private List<Fragment> mFragments;
	private List<RadioButton> mTabs;
	private List<Item> mItems;
	private ViewPager mViewPager;
	private HorizontalScrollView mTabScrollView;

	private CacheManager mCacheManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		mSensorItems = SensorUtils.getSensorItems(this);
		mDeviceId = i.getStringExtra("deviceId");
		mDType = i.getStringExtra("dtype");
		mSensorId = i.getIntExtra("sensorId", 0);
		mDeviceSn = i.getStringExtra("mac");
		mInflater = getLayoutInflater();
		mCacheManager = getCacheManager();

		setTitle("数据详情");

		// Must run before either data route, because both showProgress and initSensorView use
		// mWaitView.
		initView();

		String data = i.getStringExtra("data");

		if (TextUtils.isEmpty(data)) {
			initData();
		} else {
			try {
				JSONArray jsonData = new JSONArray(data);
				initSensorView(jsonData);
			} catch (JSONException e) {
				// Malformed JSON in the extra is not fatal; the list is fetched from the network
				// instead.
				initData();
			}
		}
	}

	/**
	 * Also the retry button's handler; the wait view stays shown until dataLoaded hides or
	 * resolves it.
	 */
	private void initData() {
		String url = "http://api.sensors.example/v2.2/Devices/" + mDeviceId + "/Sensors/" + mDType;

		showProgress(mWaitView, true);
		NetworkPath networkPath = new Netpath(url, 12);
		CacheParams mSensorParams = new CacheParams(networkPath);

		mCacheManager.load(CALLBACK_DEVICES_SENSORS, mSensorParams, this);
	}

	private void initView() {
		mWaitView = findViewById(R.id.loading);
		View view = mWaitView.findViewById(R.id.btn_retry);

		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_retry:
				initData();
				break;
			default:
				super.onClick(view);
		}
	}

	/**
	 * Each sensor in lsData has a matching item, since initSensorView builds the list from those
	 * items, so every pass adds one tab, one item and one fragment at the same position.
	 */
	private void initSensorBarView(List<Sensor> lsData) {
		mItems = new ArrayList<Item>();

		mTabScrollView = (HorizontalScrollView) findViewById(R.id.tab_scrollview);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		mTabs = new ArrayList<RadioButton>();
		mFragments = new ArrayList<Fragment>();
		RadioButton currentTab = null;

		int i = 0;
		int index = 0;

		for (Sensor sensor : lsData) {
			for (final Item item : mSensorItems) {
				int id = item.getSensor_id();
				if (id == sensor.sensor_id) {

					if (sensor.sensor_id == mSensorId) {
						currentTab = (RadioButton) mInflater
								.inflate(R.layout.sensor_button, null);
						// i counts positions in lsData, so index is the tab position of mSensorId;
						// it stays 0 if no sensor matches.
						index = i;
					} else {
						currentTab = (RadioButton) mInflater
								.inflate(R.layout.sensor_button, null);
					}

					currentTab.setBackgroundResource(item.getIcon());
					// The button id is the sensor id, so the group's checked id can be mapped back
					// to a position below.
					currentTab.setId(item.getSensor_id());
					radioGroup.addView(currentTab);
					mTabs.add(currentTab);
					mItems.add(item);

					SensorFragment fragment = new SensorFragment();
					Bundle bundle = new Bundle();
					bundle.putString("sn", mDeviceSn);
					bundle.putString("deviceId", mDeviceId);
					bundle.putString("dtype", mDType);
					bundle.putInt("sensorId", item.getSensor_id());
					fragment.setArguments(bundle);
					mFragments.add(fragment);

					break;
				}
			}
			i++;
		}
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int i) {
				for (int index = 0; index < mItems.size(); index++) {
					Item item = mItems.get(index);
					if (i == item.getSensor_id()) {
						mViewPager.setCurrentItem(index);
						setTitle(item.getSensor_name());
						break;
					}
				}

			}
		});

		// mViewPager is assigned before setChecked below, because checking a tab fires the
		// listener above, which uses the pager.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOnPageChangeListener(this);
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);

		// With no sensors, no tab is checked and no scroll is posted.
		if (!mTabs.isEmpty()) {
			currentTab = mTabs.get(index);
			currentTab.setChecked(true);
			final RadioButton currentTabFin = currentTab;
			// Posted to run after the current message, so the new buttons can be laid out before
			// their screen position is read.
			mViewPager.postDelayed(new Runnable() {

				@Override
				public void run() {
					int location[] = new int[2];
					currentTabFin.getLocationOnScreen(location);
					// Scrolls so the tab's left edge sits the converted 50 units from the screen
					// edge; e.g. tab at x=400 and offset 150 scrolls right by 250, and a tab left
					// of the offset scrolls back left.
					mTabScrollView.scrollBy(location[0] - Utils.convertDipOrPx(getApplicationContext(), 50), 0);
				}
			}, 0);
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Cancels loads still pending for this callback, so dataLoaded does not run after
		// finishing.
		if (mCacheManager != null)
			mCacheManager.cancel(this);
	}

	@Override
	public void onPageSelected(int position) {
		RadioButton currentTab = mTabs.get(position);
		setTitle(mItems.get(position).getSensor_name());
		currentTab.setChecked(true);
		int location[] = new int[2];
		currentTab.getLocationOnScreen(location);
		mTabScrollView.scrollBy(location[0] - Utils.convertDipOrPx(this, 50), 0);

		// currentPageIndex still holds the previous page here; it is updated only at the end.
		mFragments.get(currentPageIndex).onPause();

		// A page the adapter has not attached yet is not resumed.
		if (mFragments.get(position).isAdded()) {
			mFragments.get(position).onResume();
		}

		currentPageIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_sensors;
	}

	@Override
	public void dataLoaded(int id, CacheParams cp, ICacheInfo result) {

		// When this returns false, an error tip shows and the progress indicator is turned off,
		// leaving the wait view and its retry button.
		boolean succ = ActivityUtils.prehandleNetworkData(this, this, id, cp,
				result, false);

		if (!succ) {
			ActivityUtils.showErrorTip(getApplicationContext());
			showProgress(mWaitView, false);
		} else {
			switch (id) {
				case CALLBACK_DEVICES_SENSORS:
					RootData rd = (RootData) result.getData();
					JSONArray jsons = rd.jsonArray;

					initSensorView(jsons);

					break;
			}
		}
	}

	private void initSensorView(JSONArray jsonData) {
		mWaitView.setVisibility(View.GONE);

		List<Sensor> lsData = JsonDataFactory.getDataArray(Sensor.class, jsonData);

		// Sensors listed after the PM sensor (id 5) are flagged as errors.
		int mPmIndex = lsData.size();
		// Keyed by sensor id; a repeated id keeps the later entry.
		Map<Integer, Sensor> mSensorMap = new HashMap<Integer, Sensor>();

		for (int i = 0; i < lsData.size(); i++) {
			Sensor sensor = lsData.get(i);

			mSensorMap.put(sensor.sensor_id, sensor);

			if (sensor.sensor_id == 5) {
				mPmIndex = i;
			}
			if (i > mPmIndex) {
				sensor.error = true;
			}
		}

		// Example: server order [1,5,3] flags 3 (after id 5); items ordered [3,1,5] then give
		// [1,5], since errored sensors and ids missing from the server are skipped.
		List<Sensor> list = new ArrayList<Sensor>();
		for (Item item : mSensorItems) {
			int id = item.getSensor_id();
			Sensor sensor = mSensorMap.get(id);
			if (sensor == null) {
				continue;
			}
			if (sensor.error) {
				continue;
			}
			list.add(sensor);
		}

		initSensorBarView(list);
	}
}
