/*
 * Shows the home screen for the user's selected device: a sensor grid, a room-score tip and a list
 * of suggestions, all inside a pull-to-refresh scroll view. onCreateView builds the views and
 * registers three broadcast receivers, then initData shows the device list stored locally and
 * requests the list from the network. The fragment's own dataLoaded parses that list,
 * checkFromNetToDb rewrites the local table, and createDeviceList picks the current device.
 * initDeviceInfo then calls refreshDeviceView, which loads environment status into mCallback and
 * sensor values into mSensorCallback. Sensor results pass through setSensorsView to
 * refreshSuggestView, which may also load weather. A Timer started in onResume repeats the refresh
 * every 20 seconds until onPause.
 */
package com.dalvetia.dalvetia.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.cache.CacheManager;
import com.android.cache.CacheManager.Callback;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.network.Netpath;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.LogUtil;
import com.dalvetia.api.EnvironStatus;
import com.dalvetia.api.JsonDataFactory;
import com.dalvetia.api.Outter;
import com.dalvetia.api.RootData;
import com.dalvetia.api.Sensor;
import com.dalvetia.api.Sensor.SensorState;
import com.dalvetia.api.SensorProperties;
import com.dalvetia.api.Suggest;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.control.CustomGridView;
import com.dalvetia.dalvetia.control.CustomHomeDevicePopupWindow;
import com.dalvetia.dalvetia.control.pullrefresh.PullToRefreshBase;
import com.dalvetia.dalvetia.control.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.dalvetia.dalvetia.control.pullrefresh.PullToRefreshScrollView;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.DalvetiaApplication;
import com.dalvetia.dalvetia.model.SensorsValuesInfo;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.ui.ActivityUtils;
import com.dalvetia.dalvetia.ui.ModuleErrorActivity;
import com.dalvetia.dalvetia.ui.SensorsActivity;
import com.dalvetia.dalvetia.ui.adapter.SensorGridAdapter;
import com.dalvetia.dalvetia.ui.canlendar.activity.CalendarActivity;
import com.dalvetia.dalvetia.ui.graded.activity.CompleteScoreDetilsActivity;
import com.dalvetia.dalvetia.ui.graded.activity.ScoreProgressActivity;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.ui.home.adapter.DeviceSelectAdapter;
import com.dalvetia.dalvetia.ui.setting.activity.SoundConfigNetActivity1;
import com.dalvetia.dalvetia.ui.topic.activity.PersonalCenterActivity;
import com.dalvetia.dalvetia.utility.SensorUtils;
import com.dalvetia.dalvetia.utility.Utils;
import com.dalvetia.dalvetia.utility.XMLResParser.Item;
import com.dalvetia.provider.db.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * The fragment is its own CacheManager.Callback for the device-list and demo-device loads, and it
 * handles clicks and item clicks for every view it wires up. The three anonymous callbacks below
 * each handle one other kind of load.
 */
public class HomeFragment extends BaseFragment implements OnClickListener,
		Callback, OnItemClickListener {
	private View mHomeView;
	private Dialog mProgressDialog;
	/**
	 * Device whose data is shown. It is null until createDeviceList picks one, and the empty state
	 * sets it back to null. Click handlers, refreshSuggestView and setSensorsView read it without
	 * a null check.
	 */
	private UserDeviceInfo mCurrentDeviceInfo;
	/**
	 * Device rows last read from the local table. initData, checkFromNetToDb and the list-change
	 * receiver replace it, and the device selector popup shows it.
	 */
	private List<UserDeviceInfo> mDeviceInfos;
	private SensorGridAdapter mSensorAdapter;
	private TextView mTitleTv, mSuggestTv, mCenterTip;
	/**
	 * mWaitView is reassigned on each state change: the online layout's waiting view in
	 * setDeviceState, or the offline layout's waiting view in initDeviceInfo. refreshDeviceView
	 * needs it to be non-null.
	 */
	private View mWaitView, mBtnDate, mVsOnLine, mHomeTitleBar, mDeviceLoading,
			mErrorTip;
	private PopupWindow mPwDeviceSelect, mSuggestPopup;
	private ViewStub mVsOffline, mVsEmpty;
	private CacheManager mCacheManager;
	/**
	 * Weather results keyed by the "cityno" query parameter of the request URL. Filled by
	 * mOutCallback and read by refreshSuggestView.
	 */
	private Map<String, Outter> mOutMap;
	/**
	 * These ids go to mCacheManager.load and come back as the id argument of dataLoaded, where
	 * they choose the progress handling and the branch. LIST_INIT and LIST differ only in their
	 * progress UI. SERVICES is the silent refresh that initData starts.
	 */
	private static final int CALLBACK_DEVICES_LIST_INIT = 1;
	private static final int CALLBACK_DEVICES_SENSORS = 2;
	private static final int CALLBACK_ADD_DEVICE_DEMO = 3;
	private static final int CALLBACK_DEVICES_LIST = 4;
	private static final int CALLBACK_DEVICES_SERVICES = 5;
	private static final int CALLBACK_ENVIRONSTATUS = 10;
	private static final int CALLBACK_OUT = 20;
	/**
	 * 1000 * 20 = 20000 ms, used both as the first delay and as the period of the auto refresh.
	 */
	private static final int AUTOREFRESH_DELAY = 1000 * 20;
	/**
	 * Attached to the retry button of the full-panel device-loading view, so a retry shows that
	 * same panel progress again.
	 */
	private View.OnClickListener mDeviceRetryListener = new View.OnClickListener() {
		public void onClick(View v) {
			loadingDeviceData(true, false);
		}
	};
	private ScrollView mParentScrollView;
	private PullToRefreshScrollView mPullScrollView;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Read once in onCreateView. createDeviceList prefers the device with this id when it picks
	 * the current device.
	 */
	private String mDefDeviceId;
	/**
	 * Created with the no-argument constructor, so messages are handled on the thread that built
	 * the fragment. The Timer thread and the refresh receiver post here so the view work is not
	 * done on the Timer thread. The message code is ignored.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mCurrentDeviceInfo != null) {
				refreshDeviceView(mCurrentDeviceInfo.getDevice_id(),
						mCurrentDeviceInfo.getDtype(), false);
			}
		};
	};

	/**
	 * Receives weather for one city. The key comes from the same "cityno" parameter that getOutter
	 * appends. The result is stored before refreshSuggestView runs again, so that call finds it
	 * cached and does not request it a second time. Parse errors are printed and otherwise
	 * ignored.
	 */
	private Callback mOutCallback = new CacheManager.Callback() {
		public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
			boolean safe = ActivityUtils.prehandleNetworkData(getActivity(),
					this, id, params, result, false);
			if (!safe) {
				ActivityUtils.showErrorTip(getActivity());
			} else {
				RootData rootData = (RootData) result.getData();
				try {
					Uri uri = Uri.parse(params.getPath().getUrl());
					String cityNo = uri.getQueryParameter("cityno");
					Outter out = JsonDataFactory.getData(Outter.class,
							rootData.getJson());
					mOutMap.put(cityNo, out);
					refreshSuggestView(mSensorAdapter.getDatas());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Receives environment status for one device. The key is the deviceId query parameter that
	 * getEnvironStatus appends to the URL. It is cached so the next refreshDeviceView for that
	 * device can show the score at once, before its own request returns.
	 */
	private CacheManager.Callback mCallback = new CacheManager.Callback() {
		public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
			boolean safe = ActivityUtils.prehandleNetworkData(getActivity(),
					this, id, params, result, false);
			if (!safe) {
				ActivityUtils.showErrorTip(getActivity());
			} else {
				Uri uri = Uri.parse(params.getPath().getUrl());
				String deviceId = uri.getQueryParameter("deviceId");
				RootData rootData = (RootData) result.getData();
				try {
					EnvironStatus environStatus = JsonDataFactory.getData(
							EnvironStatus.class, rootData.getJson());
					mEnVironMap.put(deviceId, environStatus);
					refreshSortView(environStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Raw sensor JSON keyed by the full request URL. onItemClick rebuilds that URL to pass the
	 * data to SensorsActivity, so the URL built there must match the one in refreshDeviceView
	 * character for character.
	 */
	private Map<String, String> mSensorDataMap = new HashMap<String, String>();
	/**
	 * Ends the pull-to-refresh whether or not the load succeeded. On success it caches the raw
	 * JSON and copies each value into the local sensor table for the deviceId taken from the URL,
	 * so initDeviceInfo can show stored values before the network answers next time. It then
	 * rebuilds the grid through setSensorsView.
	 */
	private CacheManager.Callback mSensorCallback = new CacheManager.Callback() {
		@Override
		public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
			boolean safe = ActivityUtils.prehandleNetworkData(getActivity(),
					this, id, params, result, false);
			HomeFragment.this.dataLoaded();
			if (!safe) {
				showProgress(mWaitView, false);
			} else {
				switch (id) {
				case CALLBACK_DEVICES_SENSORS:
					if (mWaitView != null) {
						mWaitView.setVisibility(View.GONE);
					}
					RootData rootData = (RootData) result.getData();
					JSONArray jsonArray = rootData.jsonArray;
					mSensorDataMap.put(params.getPath().getUrl(),
							jsonArray.toString());
					List<Sensor> sensors = JsonDataFactory.getDataArray(
							Sensor.class, jsonArray);
					LocalUserDeviceInfoManager deviceInfoManager = new LocalUserDeviceInfoManager(
							getActivity());
					String token = SPData.getToken(getActivity());
					NetworkPath path = params.getPath();
					Uri uri = Uri.parse(path.getUrl());
					String deviceId = uri.getQueryParameter("deviceId");
					List<SensorsValuesInfo> sensorsValuesList = new ArrayList<SensorsValuesInfo>();
					for (Sensor tmpSensor : sensors) {
						SensorsValuesInfo sensorValue = new SensorsValuesInfo();
						sensorValue.setSensor_id(String
								.valueOf(tmpSensor.sensor_id));
						sensorValue.setTimestamp(tmpSensor.timestamp);
						sensorValue.setValue(tmpSensor.value);
						sensorsValuesList.add(sensorValue);
					}
					deviceInfoManager.updateSensorsValueTable(token, deviceId,
							sensorsValuesList);
					setSensorsView(sensors);
					break;
				default:
					break;
				}
			}
		}
	};
	private Map<String, EnvironStatus> mEnVironMap = new HashMap<String, EnvironStatus>();

	/**
	 * The maps and mCacheManager are set before initData runs, and initData runs last because it
	 * may call createDeviceList, which uses the views found here. The inflated layout is put
	 * inside the pull view's inner ScrollView, and the pull view is what this method returns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DalvetiaApplication dalvetiaApplication = (DalvetiaApplication) getActivity()
				.getApplication();
		mOutMap = new HashMap<String, Outter>();
		mCacheManager = dalvetiaApplication.getCacheManager();
		mHomeView = inflater.inflate(R.layout.home_layout, null);
		mHomeTitleBar = mHomeView.findViewById(R.id.home_title_bar);
		mHomeView.findViewById(R.id.btn_menu).setOnClickListener(this);
		mHomeView.findViewById(R.id.iv_topic).setOnClickListener(this);
		mTitleTv = (TextView) mHomeView.findViewById(R.id.device_name);
		mBtnDate = mHomeView.findViewById(R.id.iv_btn_calendar);
		mErrorTip = mHomeView.findViewById(R.id.btn_error);
		mErrorTip.setOnClickListener(this);
		mTitleTv.setOnClickListener(this);
		mBtnDate.setOnClickListener(this);
		mDeviceLoading = mHomeView.findViewById(R.id.device_loading);
		mDeviceLoading.findViewById(R.id.btn_retry).setOnClickListener(
				mDeviceRetryListener);
		mDefDeviceId = Utils.getDefDeviceId(getActivity());
		mVsOnLine = mHomeView.findViewById(R.id.vs_online);
		mVsOffline = (ViewStub) mHomeView.findViewById(R.id.vs_offline);
		mVsEmpty = (ViewStub) mHomeView.findViewById(R.id.vs_empty);
		// The receivers are registered here and unregistered in onDestroyView, so each view
		// creation pairs with one teardown.
		IntentFilter intentFilter2 = new IntentFilter("action.device_list_changed");
		getActivity().registerReceiver(deviceListChangeBroadcastReceiver, intentFilter2);
		IntentFilter descUpdate = new IntentFilter("DEVICE_DESC_UPDATED");
		getActivity().registerReceiver(deviceDescChangeBroadcastReceiver, descUpdate);
		getActivity().registerReceiver(refreashBroadcastReceiver, new IntentFilter("action.refreash"));
		// A pull-down on a shown device refreshes only that device's data without a progress view.
		// With no device shown, it reloads the device list with down=true, which also skips the
		// progress UI.
		mPullScrollView = new PullToRefreshScrollView(getActivity());
		mPullScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (mCurrentDeviceInfo != null) {
							refreshDeviceView(
									mCurrentDeviceInfo.getDevice_id(),
									mCurrentDeviceInfo.getDtype(), false);
						} else {
							loadingDeviceData(false, true);
						}
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		// The inner ScrollView fills the viewport, hides its scroll bar and snaps to its top or
		// bottom through parentScrollViewonTouchListener.
		mParentScrollView = mPullScrollView.getRefreshableView();
		mParentScrollView.setVerticalScrollBarEnabled(false);
		mParentScrollView.setFillViewport(true);
		mParentScrollView.setOnTouchListener(parentScrollViewonTouchListener);
		mParentScrollView.addView(mHomeView);
		initData();
		return mPullScrollView;
	}

	/**
	 * Builds a new Timer on every call because a cancelled Timer cannot be scheduled again. The
	 * task only posts to mRefreshHandler, first after 20 s and then every 20 s. onResume calls
	 * this method and onPause stops the timer.
	 */
	private void autoRefresh() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				mRefreshHandler.sendEmptyMessage(1);
			}
		};
		mTimer.schedule(mTimerTask, AUTOREFRESH_DELAY, AUTOREFRESH_DELAY);
	}

	/**
	 * Cancels both the Timer and its task. Either can be null if autoRefresh has not run yet.
	 */
	private void stopRefresh() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
	}

	/**
	 * Requests the weather for one city number, which is appended as the "cityno" query parameter.
	 * The result arrives in mOutCallback with id CALLBACK_OUT.
	 */
	private void getOutter(String cityNo) {
		Uri uri = Uri
				.parse("http://api.airdevice.example/v2.1/common/weather")
				.buildUpon()
				.appendQueryParameter("cityno", cityNo)
				.build();

		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_OUT, params, mOutCallback);
	}

	/**
	 * When the local table already has devices, they are shown at once and the list is then
	 * refreshed from the network with no progress UI (CALLBACK_DEVICES_SERVICES). With no stored
	 * devices, the full-panel loading view is shown while the list loads.
	 */
	private void initData() {
		LocalUserDeviceInfoManager deviceInfoManager = new LocalUserDeviceInfoManager(
				getActivity());
		String token = SPData.getToken(getActivity());
		List<UserDeviceInfo> deviceInfos = deviceInfoManager
				.getUserDeviceInfoList(token);
		mDeviceInfos = deviceInfos;
		if (!deviceInfos.isEmpty()) {
			upGradeTag(deviceInfos);
			createDeviceList(deviceInfos);
			NetworkPath path = new Netpath("https://api.airdevice.example/v2.2/Devices/List",
					12);
			CacheParams params = new CacheParams(path);
			mCacheManager.load(CALLBACK_DEVICES_SERVICES, params, this);
		} else {
			loadingDeviceData(true, false);
		}
	}

	/**
	 * Unregisters the three receivers registered in onCreateView and stops the timer. The cancel
	 * call targets loads that were started with this fragment as their callback.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (deviceListChangeBroadcastReceiver != null) {
			getActivity().unregisterReceiver(deviceListChangeBroadcastReceiver);
		}
		if (deviceDescChangeBroadcastReceiver != null) {
			getActivity().unregisterReceiver(deviceDescChangeBroadcastReceiver);
		}
		getActivity().unregisterReceiver(refreashBroadcastReceiver);
		if (mCacheManager != null) {
			mCacheManager.cancel(this);
		}
		stopRefresh();
	}

	/**
	 * The flags decide the progress UI and the callback id. With init=true and down=false, the
	 * full loading panel shows and the id is LIST_INIT. With init=false and down=false, a dialog
	 * shows and the id is LIST. With down=true no progress shows, and the pull-down passes
	 * init=false, so its LIST result also ends the pull refresh in dataLoaded.
	 */
	private void loadingDeviceData(boolean init, boolean down) {
		if (!down) {
			if (init) {
				showProgress(mDeviceLoading, true);
			} else {
				mProgressDialog = showProgressDialog("数据加载中...");
			}
		}

		NetworkPath path = new Netpath("https://api.airdevice.example/v2.2/Devices/List",
				12);
		CacheParams params = new CacheParams(path);
		mCacheManager.load(!init ? CALLBACK_DEVICES_LIST : CALLBACK_DEVICES_LIST_INIT, params,
				this);
	}

	/**
	 * Shows a dialog while the demo device is added. dataLoaded dismisses the dialog for
	 * CALLBACK_ADD_DEVICE_DEMO and, on success, reloads the device list.
	 */
	private void addDemoDevice() {
		mProgressDialog = showProgressDialog("设备添加中...");
		NetworkPath path = new Netpath("http://api.airdevice.example/v2.1/Devices/AddDemoShare",
				14);
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_ADD_DEVICE_DEMO, params, this);
	}

	/**
	 * An empty or null list switches to the empty state. Otherwise the device whose id equals
	 * mDefDeviceId is chosen, or else the first device, and its id is stored as the new default.
	 * For example, with a stored default "A" and a list [B, C], B is chosen and saved.
	 */
	private void createDeviceList(List<UserDeviceInfo> deviceInfos) {
		// 隐藏页面加载的进度条
		if (mDeviceLoading != null) {
			mDeviceLoading.setVisibility(View.GONE);
		}
		if (deviceInfos == null || deviceInfos.isEmpty()) {
			setDeviceState(DeviceState.empty, false);
		} else {
			UserDeviceInfo curDevice = null;
			if (!TextUtils.isEmpty(mDefDeviceId)) {
				for (UserDeviceInfo deviceInfo : deviceInfos) {
					if (deviceInfo.getDevice_id().equals(mDefDeviceId)) {
						curDevice = deviceInfo;
						break;
					}
				}
			}

			if (curDevice == null) {
				curDevice = deviceInfos.get(0);
				Utils.saveDefDeviceId(getActivity(), curDevice.getDevice_id());
			}
			// Both branches store the device's upgrade flag, so after the loop the stored value is
			// the flag of the last device in the list.
			for (UserDeviceInfo e : deviceInfos) {
				if ("1".equals(e.getUpgrade())) {
					SPData.setUpgrade(getActivity(), e.getUpgrade());
				} else {
					SPData.setUpgrade(getActivity(), e.getUpgrade());
				}
			}
			// A current device is kept when the new list still has a device with the same id and
			// dtype. Only when it is missing does the chosen device replace it and get its layout
			// rebuilt.
			if (mCurrentDeviceInfo == null) {
				mCurrentDeviceInfo = curDevice;
				initDeviceInfo(mCurrentDeviceInfo);
			} else {
				boolean has = false;
				for (UserDeviceInfo deviceInfo : deviceInfos) {
					if (deviceInfo.getDevice_id().equals(
							mCurrentDeviceInfo.getDevice_id())
							&& deviceInfo.getDtype().equals(
									mCurrentDeviceInfo.getDtype())) {
						has = true;
						break;
					}
				}
				if (!has) {
					mCurrentDeviceInfo = curDevice;
					initDeviceInfo(mCurrentDeviceInfo);
				}
			}
		}
	}

	/**
	 * The calendar button is hidden for dtype "1". An online value other than the two compared
	 * strings leaves the layout as it was.
	 */
	private void initDeviceInfo(UserDeviceInfo deviceInfo) {
		mBtnDate.setVisibility(deviceInfo.getDtype().equals("1") ? View.GONE
				: View.VISIBLE);
		String onLine = deviceInfo.getOnline();
		if ("在线".equals(onLine)) {
			// setDeviceState must run before refreshDeviceView, because it assigns mWaitView and
			// mCenterTip for the online layout. The grid is seeded with the values stored by
			// mSensorCallback, or with placeholders when there are none.
			setDeviceState(DeviceState.online, false);
			mTitleTv.setText(deviceInfo.getTitle());
			CustomGridView customGridView = (CustomGridView) mHomeView
					.findViewById(R.id.gv_sensor);
			customGridView.setOnItemClickListener(this);
			mSensorAdapter = new SensorGridAdapter(getActivity());
			LocalUserDeviceInfoManager deviceInfoManager = new LocalUserDeviceInfoManager(
					getActivity());
			String token = SPData.getToken(getActivity());
			List<SensorsValuesInfo> infos = deviceInfoManager
					.getSensorsValueListByDeviceId(token,
							deviceInfo.getDevice_id());
			if (infos != null && !infos.isEmpty()) {
				List<Sensor> sensors = new ArrayList<Sensor>();
				for (SensorsValuesInfo e : infos) {
					Sensor sensor = new Sensor();
					sensor.value = e.getValue();
					sensor.timestamp = e.getTimestamp();
					sensor.sensor_id = Integer.parseInt(e.getSensor_id());
					sensors.add(sensor);
				}
				setSensorsView(sensors);
			} else {
				reverSensorList();
			}
			customGridView.setAdapter(mSensorAdapter);
			refreshDeviceView(deviceInfo.getDevice_id(), deviceInfo.getDtype(),
					false);
		} else if ("离线".equals(onLine)) {
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(mCurrentDeviceInfo.getTitle());
			setDeviceState(DeviceState.offline, false);
			View retryNetwork = mHomeView.findViewById(R.id.tv_config_network);
			retryNetwork.setVisibility(deviceInfo.getDtype().equals("1") ? View.GONE
					: View.VISIBLE);
			retryNetwork.setOnClickListener(this);
			mWaitView = mHomeView.findViewById(R.id.offline_waiting);
			mWaitView.findViewById(R.id.btn_retry).setOnClickListener(this);
			CustomGridView customGridView = (CustomGridView) mHomeView
					.findViewById(R.id.gv_sensor);
			customGridView.setOnItemClickListener(this);
			mSensorAdapter = new SensorGridAdapter(getActivity());
			reverSensorList();
			customGridView.setAdapter(mSensorAdapter);
			refreshDeviceView(deviceInfo.getDevice_id(), deviceInfo.getDtype(),
					false);
		}
	}

	/**
	 * Cancels the environment-status loads still pending for mCallback before starting this one.
	 * The deviceId is repeated as a query parameter so mCallback can read it back as the map key.
	 */
	private void getEnvironStatus(String deviceId, String dType) {
		mCacheManager.cancel(mCallback);
		NetworkPath path = new Netpath("http://api.airdevice.example/v2.2/Devices/" + deviceId
				+ "/EnvironStatus/" + dType + "?deviceId=" + deviceId);
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_ENVIRONSTATUS, params, mCallback);
	}

	/**
	 * Does nothing until the online layout has set mCenterTip. The Boolean tag tells onClick which
	 * score screen to open: false opens the progress screen and true opens the details screen.
	 */
	private void refreshSortView(EnvironStatus environStatus) {
		if (mCenterTip != null) {
			mCenterTip.setVisibility(View.VISIBLE);
			String sort = environStatus.order;
			if (TextUtils.isEmpty(sort)) {
				Spannable WordtoSpan = new SpannableString("房间评分");
				WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils
						.sp2px(getActivity(), 30)), 0, WordtoSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mCenterTip.setTag(false);
				mCenterTip.setText(WordtoSpan);
			} else {
				mCenterTip.setTag(true);
				sort = new StringBuilder(sort).append("%").toString();
				int length = sort.length();
				Spannable WordtoSpan = new SpannableString("超过" + sort
						+ "的用户");
				WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils
						.sp2px(getActivity(), 20)), 0, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils
						.sp2px(getActivity(), 40)), 2, length + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils
						.sp2px(getActivity(), 30)), length + 1, length + 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils
						.sp2px(getActivity(), 20)), length + 2,
						WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mCenterTip.setText(WordtoSpan);
			}
		}
	}

	/**
	 * Each call hides the error tip, and setSensorsView may show it again afterwards. In the
	 * online state, refresh=false hides the score tip and suggestion until new data fills them,
	 * and setSensorsView passes true so they stay visible. The empty state clears
	 * mCurrentDeviceInfo, which later paths test for null.
	 */
	private void setDeviceState(DeviceState deviceState, boolean refresh) {
		mErrorTip.setVisibility(View.GONE);
		switch (deviceState) {
		case online:
			mHomeTitleBar
					.setBackgroundResource(R.drawable.bg_home_titlebar);
			mVsOffline.setVisibility(View.GONE);
			mVsEmpty.setVisibility(View.GONE);
			mVsOnLine.setVisibility(View.VISIBLE);
			if(mPullScrollView != null){
				mPullScrollView.setBackgroundResource(R.drawable.bg_on_line_refresh);
			}
			mWaitView = mHomeView.findViewById(R.id.waiting);
			mCenterTip = (TextView) mHomeView.findViewById(R.id.tv_center_tip);
			mCenterTip.setOnClickListener(this);
			mHomeView.findViewById(R.id.home_online_suggest).setOnClickListener(
					this);
			mSuggestTv = (TextView) mHomeView
					.findViewById(R.id.tv_suggestion);
			mWaitView.findViewById(R.id.btn_retry).setOnClickListener(this);
			mTitleTv.setVisibility(View.VISIBLE);
			if (!refresh) {
				mCenterTip.setVisibility(View.GONE);
				mSuggestTv.setVisibility(View.GONE);
			}
			break;
		case offline:
			if(mPullScrollView != null){
				mPullScrollView.setBackgroundColor(getResources().getColor(R.color.bg_offline));
			}
			mHomeTitleBar.setBackgroundColor(Color.WHITE);
			mVsOnLine.setVisibility(View.GONE);
			mVsOffline.setVisibility(View.VISIBLE);
			mVsEmpty.setVisibility(View.GONE);
			break;
		case empty:
			mCurrentDeviceInfo = null;
			if(mPullScrollView != null){
				mPullScrollView.setBackgroundColor(getResources().getColor(R.color.bg_offline));
			}
			if (mSensorAdapter != null) {
				mSensorAdapter.clear();
			}
			if (mBtnDate != null) {
				mBtnDate.setVisibility(View.GONE);
			}
			mHomeTitleBar.setBackgroundColor(Color.WHITE);
			mTitleTv.setVisibility(View.GONE);
			mVsOnLine.setVisibility(View.GONE);
			mVsOffline.setVisibility(View.GONE);
			mVsEmpty.setVisibility(View.VISIBLE);
			mHomeView.findViewById(R.id.home_empty_add_device)
					.setOnClickListener(this);
			mHomeView.findViewById(R.id.home_empty_add_bottom)
					.setOnClickListener(this);
			break;
		}
	}

	/**
	 * Shows the empty state when no devices are known, then starts the periodic refresh, which
	 * onPause stops.
	 */
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("首页展示");
		if (mDeviceInfos == null || mDeviceInfos.isEmpty()) {
			setDeviceState(DeviceState.empty, false);
		}
		autoRefresh();
	}

	public enum DeviceState {
		online, offline, empty
	}

	/**
	 * Shows any cached score for the device at once, then requests fresh environment status and
	 * sensor values. The deviceId is also appended as a query parameter so mSensorCallback can
	 * read it back. With show=true the waiting view shows progress, as after a retry click.
	 * Otherwise it is hidden.
	 */
	public void refreshDeviceView(String deviceId, String dType, boolean show) {
		// 先做一次空气质量的更新
		EnvironStatus environStatus = mEnVironMap.get(deviceId);
		if (environStatus != null) {
			refreshSortView(environStatus);
		}
		getEnvironStatus(deviceId, dType);

		String url = "http://api.airdevice.example/v2.2/Devices/" + deviceId
				+ "/Sensors/" + dType;
		Uri uri = Uri.parse(url).buildUpon()
				.appendQueryParameter("deviceId", deviceId).build();
		if (show) {
			showProgress(mWaitView, true);
		} else {
			mWaitView.setVisibility(View.GONE);
		}
		mCacheManager.cancel(mSensorCallback);
		NetworkPath path = new Netpath(uri.toString(),
				12);
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_DEVICES_SENSORS, params, mSensorCallback);
	}

	/**
	 * The first sensor holds the device status. The value "在线" or "离线" sets isOnline and is
	 * removed from the list, and any other value stays in the list with isOnline false. When this
	 * status differs from the one stored on the current device, the layout switches with
	 * refresh=true.
	 */
	public void setSensorsView(List<Sensor> sensors) {
		mSensorAdapter.clear();
		Item[] items = SensorUtils.getSensorItems(getActivity());
		if (!sensors.isEmpty()) {
			Sensor sensorState = sensors.get(0);
			String onLine = sensorState.value;
			boolean isOnline = false;
			if ("在线".equals(onLine)) {
				isOnline = true;
				sensors.remove(sensorState);
				if (!"在线".equals(mCurrentDeviceInfo.getOnline())) {
					setDeviceState(DeviceState.online, true);
				}
			} else if ("离线".equals(onLine)) {
				isOnline = false;
				if (!"离线".equals(mCurrentDeviceInfo.getOnline())) {
					setDeviceState(DeviceState.offline, true);
				}
				sensors.remove(sensorState);
			}

			List<SensorProperties> properties = SensorUtils
					.getSensorProperties(getActivity());
			// Runs only when online. A numeric value becomes the display text together with the
			// unit from the matching properties. A value that is not numeric is shown as it is
			// with no unit, or as "--" when it is empty.
			for (Sensor s : sensors) {
				for (SensorProperties sp : properties) {
					if (s.sensor_id == sp.sensor_id) {
						if (isOnline) {
							try {
								Float.parseFloat(s.value);
								s.tipValue = s.value;
								s.unit = sp.unit;
							} catch (Exception e) {
								if (TextUtils.isEmpty(s.value)) {
									s.tipValue = "--";
								} else {
									s.tipValue = s.value;
								}
							}
						}
						break;
					}
				}
			}
			// pm starts at the list size, so no sensor is marked until one with sensor_id 5 is
			// found. Every sensor after it in the list is then marked as an error and shown with
			// its offline icon, and sensor 5 gets isAlert. For example, with ids [1,3,5,7,8], pm
			// becomes 2, and 7 and 8 are marked.
			int pm = sensors.size();
			Map<Integer, Sensor> mSensorMap = new HashMap<Integer, Sensor>();
			boolean hasError = false;
			final List<Sensor> tmpSensor = new ArrayList<Sensor>();
			for (int i = 0; i < sensors.size(); i++) {
				Sensor sensor = sensors.get(i);
				if (isOnline) {
					if (sensor.sensor_id == 5) {
						pm = i;
					}
					if (i > pm) {
						hasError = true;
						sensors.get(pm).isAlert = true;
						sensor.error = true;
						tmpSensor.add(sensor);
					}
				}
				for (Item item : items) {
					if (sensor.sensor_id == item.getSensor_id()) {
						sensor.resIcon = isOnline ? item.getIcon() : item
								.getOffline();
						if (tmpSensor.contains(sensor)) {
							sensor.resIcon = item.getOffline();
						}
						mSensorMap.put(sensor.sensor_id, sensor);
						break;
					}
				}
			}

			// Builds one entry per sensor item, in the order of the items. A matched sensor gets
			// its name and is marked isOut when its value is at least the item's max (a max of 0
			// skips the check). It also gets its state, and online sensors showing "--" are marked
			// moduleError. Items with no sensor get a noExist placeholder.
			List<Sensor> sensorList = new ArrayList<Sensor>();
			if (hasError) {
				mErrorTip.setVisibility(View.VISIBLE);
			}
			for (Item item : items) {
				for (Sensor sensor : sensors) {
					if (sensor.sensor_id == item.getSensor_id()) {
						sensor.name = item.getSensor_name();
						if (isOnline && item.getMax() != 0) {
							try {
								float value = Float.parseFloat(sensor.value);
								sensor.isOut = value >= item.getMax();
							} catch (Exception e) {
							}
						}
						if (tmpSensor.contains(sensor)) {
							sensor.tipValue = "--";
							sensor.unit = "";
							sensor.sensorState = SensorState.offline;
							sensor.exit = true;
						} else {
							sensor.tipValue = isOnline ? sensor.tipValue
									: "--";
							if (!isOnline) {
								sensor.unit = "";
							}
							sensor.sensorState = (isOnline ? SensorState.online
									: SensorState.offline);
							sensor.exit = true;
						}
						if (isOnline && sensor.tipValue.equals("--")) {
							sensor.sensorState = SensorState.offline;
							sensor.resIcon = item.getOffline();
							sensor.moduleError = true;
						}
						break;
					}
				}
				Sensor sensor = mSensorMap.get(item.getSensor_id());
				if (sensor == null) {
					sensor = new Sensor();
					sensor.name = item.getSensor_name();
					sensor.resIcon = item.getNoexist();
					sensor.sensorState = SensorState.noExist;
					sensor.sensor_id = item.getSensor_id();
					sensor.tipValue = "--";
				}
				sensorList.add(sensor);
			}
			refreshSuggestView(sensorList);
			mSensorAdapter.add(sensorList);
		}
	}

	/**
	 * Does nothing until the online layout has set mSuggestTv.
	 */
	private void refreshSuggestView(List<Sensor> sensors) {
		if (mSuggestTv != null) {
			// Reads the weather cached for the city, and requests it only while there is none.
			// mOutCallback stores the result in mOutMap and calls this method again with the
			// adapter's data.
			mCacheManager.cancel(mOutCallback);
			Outter out = mOutMap.get(mCurrentDeviceInfo.getCityno());
			if (out == null) {
				getOutter(mCurrentDeviceInfo.getCityno());
			}
			// Maps sensor ids 1, 3, 5, 9, 8 and 7 to the local variables. The list comes from
			// setSensorsView or from the adapter, and both hold one entry per sensor item.
			Sensor mPm = null, mJiaquan = null, mJiaZhuang = null, mLife = null, mWendu = null, mShidu = null;
			for (Sensor sensor : sensors) {
				switch (sensor.sensor_id) {
				case 1:
					mWendu = sensor;
					break;
				case 3:
					mShidu = sensor;
					break;
				case 5:
					mPm = sensor;
					break;
				case 9:
					mJiaZhuang = sensor;
					break;
				case 8:
					mLife = sensor;
					break;
				case 7:
					mJiaquan = sensor;
					break;
				}
			}
			// Humidity below 40 sets jiashi to 1 and at or above 65 sets it to 2. Temperature at
			// or above 28 sets kongtiao to 1 and below 18 sets it to 2. A value that does not
			// parse adds no tip. For example, humidity 35 and temperature 30 add two tips, with
			// jiashi=1 and kongtiao=1.
			List<String> tipList = new ArrayList<String>();
			Suggest suggest = new Suggest();
			if (out != null) {
				suggest.wendu = out.v1;
				suggest.aqi = out.v5;
				suggest.feng = out.getFeng();
			}
			// When mPm.exit is false, no tip is added and the fallback line is shown. When mPm is
			// out of range, the purifier tip comes first, followed by the humidity and temperature
			// checks.
			if (mPm.exit) {
				if (mPm.isOut) {
					tipList.add("房间内有污染，建议开启净化器");
					suggest.jinghua = 1;
					if (mShidu.exit) {
						try {
							float value = Float.parseFloat(mShidu.value);
							if (value < 40.0f) {
								tipList.add("过于干燥，建议开启加湿器");
								suggest.jiashi = 1;
							} else if (value >= 65.0f) {
								tipList.add("过于潮湿，建议开启除湿器");
								suggest.jiashi = 2;
							}
						} catch (Exception e) {
						}
					}
					if (mWendu.exit) {
						try {
							float value = Float.parseFloat(mWendu.value);
							if (value >= 28) {
								suggest.kongtiao = 1;
								tipList.add("温度太高，建议开启空调冷风");
							} else if (value < 18) {
								suggest.kongtiao = 2;
								tipList.add("温度太低，建议开启空调热风");
							}
						} catch (Exception e) {
						}
					}
				} else {
					// When sensors 7, 9 and 8 are all within range, only the humidity and
					// temperature checks run.
					if (!mJiaquan.isOut && !mJiaZhuang.isOut && !mLife.isOut) {
						if (mShidu.exit) {
							try {
								float value = Float.parseFloat(mShidu.value);
								if (value < 40.0f) {
									suggest.jiashi = 1;
									tipList.add("过于干燥，建议开启加湿器");
								} else if (value >= 65.0f) {
									suggest.jiashi = 2;
									tipList.add("过于潮湿，建议开启除湿器");
								}
							} catch (Exception e) {
							}

						}
						if (mWendu.exit) {
							try {
								float value = Float.parseFloat(mWendu.value);
								if (value >= 28) {
									suggest.kongtiao = 1;
									tipList.add("温度太高，建议开启空调冷风");
								} else if (value < 18) {
									suggest.kongtiao = 2;
									tipList.add("温度太低，建议开启空调热风");
								}
							} catch (Exception e) {
							}
						}
					} else {
						// Otherwise the window tip is chosen only when cached weather exists with
						// code "00", v5 at most 100, v8 at most 1 and v1 at least 0. In every
						// other case the purifier tip is added, followed by the humidity and
						// temperature checks.
						boolean weather = false;
						if (out != null) {
							suggest.wendu = out.v1;
							suggest.aqi = out.v5;
							suggest.feng = out.getFeng();
							boolean codeOk = "00".equals(out.v7);
							boolean aqi = false;
							if (!TextUtils.isEmpty(out.v5)) {
								aqi = Float.parseFloat(out.v5) <= 100;
							}
							boolean wind = false;
							if (!TextUtils.isEmpty(out.v8)) {
								wind = Float.parseFloat(out.v8) <= 1;
							}
							boolean wendu = false;
							if (!TextUtils.isEmpty(out.v1)) {
								wendu = Float.parseFloat(out.v1) >= 0;
							}
							if (codeOk && aqi && wind && wendu) {
								weather = true;
								suggest.window = true;
								tipList.add("房间内有污染，室外环境良好，适宜开窗通风");
							}
						}
						if (!weather) {
							suggest.jinghua = 1;
							tipList.add("房间内有污染，建议开启净化器");
							if (mShidu.exit) {
								try {
									float value = Float
											.parseFloat(mShidu.value);
									if (value < 40.0f) {
										suggest.jiashi = 1;
										tipList.add("过于干燥，建议开启加湿器");
									} else if (value >= 65.0f) {
										suggest.jiashi = 2;
										tipList.add("过于潮湿，建议开启除湿器");
									}
								} catch (Exception e) {
								}

							}
							if (mWendu.exit) {
								try {
									float value = Float.parseFloat(mWendu.value);
									if (value >= 28) {
										suggest.kongtiao = 1;
										tipList.add("温度太高，建议开启空调冷风");
									} else if (value < 18) {
										suggest.kongtiao = 2;
										tipList.add("温度太低，建议开启空调热风");
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
			// Each tip becomes a line that starts with "• ", and the Suggest object is kept as the
			// view's tag for showSuggest.
			mSuggestTv.setVisibility(View.VISIBLE);
			StringBuilder suggestBuilder = new StringBuilder();
			if (!tipList.isEmpty()) {
				for (String tip : tipList) {
					suggestBuilder.append("• ").append(tip).append("\n");
				}
			} else {
				suggestBuilder.append("• 环境舒适，请继续保持\n");
			}
			suggest.tip = suggestBuilder.toString();
			mSuggestTv.setTag(suggest);
			mSuggestTv.setText(suggestBuilder);
		}
	}

	/**
	 * Fills the adapter with one noExist "--" placeholder per sensor item, so the grid has its
	 * full shape before any values load.
	 */
	private void reverSensorList() {
		mSensorAdapter.clear();
		Item[] items = SensorUtils.getSensorItems(getActivity());
		List<Sensor> sensorList = new ArrayList<Sensor>();
		for (Item item : items) {
			Sensor sensor = new Sensor();
			sensor.resIcon = item.getNoexist();
			sensor.sensorState = SensorState.noExist;
			sensor.sensor_id = item.getSensor_id();
			sensor.tipValue = "--";
			sensorList.add(sensor);
		}
		mSensorAdapter.add(sensorList);
	}

	/**
	 * Rewrites the local device rows for this token. A device already stored with the same id and
	 * dtype keeps its stored order. A new device gets the next number after the order of the last
	 * stored row. For example, if the last stored order is 3, two new devices become 4 and 5.
	 * Stored devices missing from the network list are not added back.
	 */
	private void checkFromNetToDb(List<UserDeviceInfo> netDeviceList) {
		LocalUserDeviceInfoManager deviceInfoManager = new LocalUserDeviceInfoManager(
				getActivity());
		String token = SPData.getToken(getActivity());
		List<UserDeviceInfo> deviceInfos = deviceInfoManager
				.getUserDeviceInfoList(token);
		deviceInfoManager.deleteUserDevice(token);
		int order = 0;
		if (!deviceInfos.isEmpty()) {
			UserDeviceInfo deviceInfo = deviceInfos.get(deviceInfos.size() - 1);
			String orderStr = deviceInfo.getOrder();
			order = Integer.parseInt(orderStr);
		}
		for (UserDeviceInfo netinfo : netDeviceList) {
			boolean has = false;
			for (UserDeviceInfo dbInfo : deviceInfos) {
				if (dbInfo.getDevice_id().equals(netinfo.getDevice_id())
						&& dbInfo.getDtype().equals(netinfo.getDtype())) {
					has = true;
					deviceInfoManager.addUserDevice(token, netinfo,
							Integer.parseInt(dbInfo.getOrder()));
					break;
				}
			}
			if (!has) {
				order++;
				deviceInfoManager.addUserDevice(token, netinfo, order);
			}
		}
		mDeviceInfos = deviceInfoManager.getUserDeviceInfoList(token);

		// For devices whose dtype is not "0" and whose title contains "-", the text after the last
		// "-" is replaced by the stored room description. This is done after the rows were
		// written, so only the in-memory list changes.
		String loginer = SPData.getUserName(getActivity());
		for (int i = 0; i < mDeviceInfos.size(); i++) {
			UserDeviceInfo info = mDeviceInfos.get(i);
			if (!"0".equals(info.getDtype())) {
				Device device = Device.queryByDeviceId(getActivity(), loginer,
						info.getDevice_id());
				if (device != null && !TextUtils.isEmpty(device.roomDesc)
						&& !TextUtils.isEmpty(info.getTitle()) && info.getTitle().contains("-")) {
					// Replaces the text after the last '-' in the title with the stored room
					// description.
					String roomName = info.getTitle().substring(0,
							info.getTitle().lastIndexOf("-"));
					info.setTitle(new StringBuilder(roomName).append("-")
							.append(device.roomDesc).toString());
				}
			}
		}
		createDeviceList(mDeviceInfos);

	}

	/** 评分详情关闭时（action.refreash）刷新当前设备，中间的评分提示随之更新 */
	private BroadcastReceiver refreashBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Posts to mRefreshHandler so the current device is refreshed through the same path as
			// the timer.
			mRefreshHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Renames every device in the list that has the given id, and the title bar when that device
	 * is the current one. The local table is not written here.
	 */
	private BroadcastReceiver deviceDescChangeBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String device_id = intent.getStringExtra("device_id");
			String device_desc = intent.getStringExtra("device_desc");
			if (mDeviceInfos != null) {
				for (int i = 0; i < mDeviceInfos.size(); i++) {
					if (mDeviceInfos.get(i).getDevice_id().equals(device_id)) {
						mDeviceInfos.get(i).setTitle(device_desc);
					}
				}
			}
			if (mCurrentDeviceInfo != null) {
				if (mCurrentDeviceInfo.getDevice_id().equals(device_id)) {
					mTitleTv.setText(device_desc);
				}
			}

		}
	};

	/**
	 * A change that is not an add re-reads the local table and keeps the current device if it is
	 * still listed. Otherwise it lets createDeviceList pick a new device or show the empty state.
	 * An add reloads the list from the network with a dialog.
	 */
	private BroadcastReceiver deviceListChangeBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				LogUtil.log.e("debug--dev", "onReceive");
				boolean isAdd = intent.getBooleanExtra("isDeviceListChangedByAdd", false);
				if (!isAdd) {
					LocalUserDeviceInfoManager deviceInfoManager = new LocalUserDeviceInfoManager(
							getActivity());
					String token = SPData.getToken(getActivity());
					List<UserDeviceInfo> deviceInfos = deviceInfoManager
							.getUserDeviceInfoList(token);
					mDeviceInfos = deviceInfos;
					boolean has = false;
					if (mCurrentDeviceInfo != null) {
						for (UserDeviceInfo deviceInfo : deviceInfos) {
							if (deviceInfo.getDevice_id().equals(
									mCurrentDeviceInfo.getDevice_id())
									&& deviceInfo.getDtype().equals(
											mCurrentDeviceInfo.getDtype())) {
								has = true;
								break;
							}
						}
					}
					if (!has) {
						createDeviceList(mDeviceInfos);
					}
				} else {// 添加设备时候
					loadingDeviceData(false, false);
				}
			}
		}

	};

	/**
	 * The dialog is dismissed for demo-add and list loads even when they fail. A LIST load also
	 * ends the pull refresh, since the pull-down reloads through that id. On failure, LIST_INIT
	 * only stops the panel progress, demo-add and LIST show a toast, and SERVICES shows just the
	 * error tip.
	 */
	public void dataLoaded(int type, CacheParams params, ICacheInfo result) {
		boolean safe = ActivityUtils.prehandleNetworkData(getActivity(), this,
				type, params, result, false);
		if (type == CALLBACK_ADD_DEVICE_DEMO || type == CALLBACK_DEVICES_LIST) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		if (type == CALLBACK_DEVICES_LIST) {
			dataLoaded();
		}

		if (!safe) {
			ActivityUtils.showErrorTip(getActivity());
			if (type == CALLBACK_DEVICES_LIST_INIT) {
				showProgress(mDeviceLoading, false);
			} else if (type == CALLBACK_ADD_DEVICE_DEMO
					|| type == CALLBACK_DEVICES_LIST) {
				Toast.makeText(getActivity(), "网络连接失败",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			switch (type) {
			case CALLBACK_ADD_DEVICE_DEMO:
				Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT)
						.show();
				loadingDeviceData(false, false);
				break;
			case CALLBACK_DEVICES_LIST_INIT:
			case CALLBACK_DEVICES_LIST:
			case CALLBACK_DEVICES_SERVICES:
				if (mDeviceLoading != null) {
					mDeviceLoading.setVisibility(View.GONE);
				}
				// A successful demo add reloads the list. Any list result is parsed, checked for
				// upgrade flags, merged into the local table and then shown.
				RootData rootData = (RootData) result.getData();
				JSONArray jsonArray = rootData.jsonArray;
				List<UserDeviceInfo> userDeviceInfoList = JSON.parseArray(
						jsonArray.toString(), UserDeviceInfo.class);
				upGradeTag(userDeviceInfoList);
				checkFromNetToDb(userDeviceInfoList);
				break;
			}
		}
	}

	/**
	 * Sends one broadcast per device flagged "1" and stores the flag each time. Devices with other
	 * flags are skipped.
	 */
	private void upGradeTag(List<UserDeviceInfo> userDeviceInfoList) {
		if (userDeviceInfoList != null && userDeviceInfoList.size() > 0) {
			for (UserDeviceInfo userDeviceInfo : userDeviceInfoList) {
				if ("1".equals(userDeviceInfo.getUpgrade())) {
					Intent intent = new Intent(
							"action.unread_msg_num_changed.MainMenuFragment");
					SPData.setUpgrade(getActivity(),
							userDeviceInfo.getUpgrade());
					intent.putExtra("upgradeTag", "1");
					getActivity().sendBroadcast(intent);
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break here: after closing the device selector, the add-device popup opens,
		// the same as from the empty screen.
		case R.id.btn_add_device:
			if (mPwDeviceSelect != null && mPwDeviceSelect.isShowing()) {
				mPwDeviceSelect.dismiss();
			}
		case R.id.home_empty_add_device:
			CustomHomeDevicePopupWindow customHomeDevicePopupWindow = new CustomHomeDevicePopupWindow(
					getActivity());
			customHomeDevicePopupWindow.setFocusable(true);
			customHomeDevicePopupWindow.setOutsideTouchable(true);
			customHomeDevicePopupWindow.show(mHomeView
					.findViewById(R.id.bottom_view));
			break;
		case R.id.home_empty_add_bottom:
			addDemoDevice();
			break;
		case R.id.device_name:
			Drawable drawable = getActivity().getResources().getDrawable(
					R.drawable.up_arrow);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mTitleTv.setCompoundDrawables(null, null, drawable, null);
			showDeviceSeleteView();
			break;
		case R.id.tv_config_network:
			Intent intent = new Intent(getActivity(),
					SoundConfigNetActivity1.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getActivity().startActivity(intent);
			break;
		// The Boolean tag set by refreshSortView picks the screen. The progress screen reads the
		// cached environment status of the current device.
		case R.id.tv_center_tip:
			Object obj = v.getTag();
			if (obj instanceof Boolean) {
				boolean flag = (Boolean) obj;
				if (flag) {
					Intent intent2 = new Intent(getActivity(),
							CompleteScoreDetilsActivity.class);
					intent2.putExtra("currentDeviceId",
							mCurrentDeviceInfo.getDevice_id());
					intent2.putExtra("againScore", "1");
					intent2.putExtra("detype", mCurrentDeviceInfo.getDtype());
					startActivity(intent2);
				} else {
					Intent intent2 = new Intent(getActivity(),
							ScoreProgressActivity.class);
					intent2.putExtra("currentDeviceId",
							mCurrentDeviceInfo.getDevice_id());
					intent2.putExtra("roomLevel",
							mEnVironMap.get(mCurrentDeviceInfo.getDevice_id()).level);
					intent2.putExtra("detype", mCurrentDeviceInfo.getDtype());
					getActivity().startActivity(intent2);
				}
			}
			break;
		case R.id.home_online_suggest:
			if (mSuggestTv != null && mSuggestTv.getVisibility() == View.VISIBLE) {
				if (mSuggestTv.getTag() != null) {
					Suggest suggest = (Suggest)mSuggestTv.getTag();
					showSuggest(suggest);
				}
			}
			break;
		case R.id.btn_pop_empty:
			if (mPwDeviceSelect != null && mPwDeviceSelect.isShowing()) {
				mPwDeviceSelect.dismiss();
			}
			break;
		case R.id.iv_btn_calendar:
			AVAnalytics.onEvent(getActivity(), "首页日历按钮");
			Intent intent2 = new Intent(getActivity(), CalendarActivity.class);
			intent2.putExtra("currentDeviceId",
					mCurrentDeviceInfo.getDevice_id());
			intent2.putExtra("detype", mCurrentDeviceInfo.getDtype());
			getActivity().startActivity(intent2);
			break;
		case R.id.iv_topic:
			startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
			break;
		case R.id.btn_menu:
			MainActivity m = (MainActivity)getActivity();
			m.showLeftRightSlidingMenu();
			break;
		case R.id.btn_error:
			Intent errorIntent = new Intent(getActivity(),
					ModuleErrorActivity.class);
			getActivity().startActivity(errorIntent);
			break;
		// The online and offline waiting views both use this id, and the retry shows progress. The
		// full-panel loading view uses mDeviceRetryListener instead.
		case R.id.btn_retry:
			refreshDeviceView(mCurrentDeviceInfo.getDevice_id(),
					mCurrentDeviceInfo.getDtype(), true);
			break;
		case R.id.btn_suggest:
			if (mSuggestPopup != null && mSuggestPopup.isShowing()) {
				mSuggestPopup.dismiss();
			}
			break;
		}
	}

	/**
	 * Builds a new selector popup on each open, with an add-device footer. Item clicks go to
	 * onItemClick. The background drawable is set so that touching outside can dismiss the popup,
	 * and dismissing it restores the down arrow that onClick replaced with an up arrow.
	 */
	private void showDeviceSeleteView() {
		View view = View.inflate(getActivity(), R.layout.device_select_layout,
				null);
		view.findViewById(R.id.btn_pop_empty).setOnClickListener(this);
		ListView lv_device_item = (ListView) view
				.findViewById(R.id.lv_device_item);
		lv_device_item.setOnItemClickListener(this);
		DeviceSelectAdapter deviceSelectAdapter = new DeviceSelectAdapter(getActivity(),
				mDeviceInfos);
		View foodView = View.inflate(getActivity(), R.layout.footer_device,
				null);
		lv_device_item.addFooterView(foodView);
		lv_device_item.setAdapter(deviceSelectAdapter);
		foodView.findViewById(R.id.btn_add_device).setOnClickListener(this);
		mPwDeviceSelect = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPwDeviceSelect
				.setAnimationStyle(android.R.style.Animation);
		mPwDeviceSelect.setFocusable(true);
		mPwDeviceSelect.setOutsideTouchable(true);
		mPwDeviceSelect.setBackgroundDrawable(new BitmapDrawable());
		mPwDeviceSelect.showAsDropDown(mHomeTitleBar);
		mPwDeviceSelect.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable drawable = getActivity().getResources().getDrawable(
						R.drawable.down_arrow);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mTitleTv.setCompoundDrawables(null, null, drawable, null);
			}
		});
	}

	/**
	 * Serves both the device selector and the sensor grid, which are told apart by the item type.
	 * The device switch compares by reference, so picking the current device again does nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj instanceof UserDeviceInfo) {
			mPwDeviceSelect.dismiss();
			UserDeviceInfo deviceInfo = (UserDeviceInfo) obj;
			if (deviceInfo != mCurrentDeviceInfo) {
				mCurrentDeviceInfo = deviceInfo;
				Utils.saveDefDeviceId(getActivity(),
						mCurrentDeviceInfo.getDevice_id());
				initDeviceInfo(mCurrentDeviceInfo);
			}
		} else if (obj instanceof Sensor) {
			Sensor sensor = (Sensor) obj;
			switch (sensor.sensorState) {
			// Rebuilds the exact sensor URL used in refreshDeviceView to pass the cached JSON
			// along. The extra is null when that load has not succeeded yet.
			case online:
				String url = "http://api.airdevice.example/v2.2/Devices/"
						+ mCurrentDeviceInfo.getDevice_id() + "/Sensors/"
						+ mCurrentDeviceInfo.getDtype();
				Uri uri = Uri
						.parse(url)
						.buildUpon()
						.appendQueryParameter("deviceId",
								mCurrentDeviceInfo.getDevice_id()).build();
				String data = mSensorDataMap.get(uri.toString());
				Intent intent = new Intent(getActivity(),
						SensorsActivity.class);
				intent.putExtra("deviceId", mCurrentDeviceInfo.getDevice_id());
				intent.putExtra("dtype", mCurrentDeviceInfo.getDtype());
				intent.putExtra("mac", mCurrentDeviceInfo.getSn());
				intent.putExtra("data", data);
				intent.putExtra("sensorId", sensor.sensor_id);
				startActivity(intent);
				break;
			case offline:
				// Only sensors marked as errors by setSensorsView open the error screen. Other
				// offline and noExist sensors do nothing.
				if (sensor.error) {
					Intent intent2 = new Intent(getActivity(),
							ModuleErrorActivity.class);
					intent2.putExtra("name", sensor.name);
					getActivity().startActivity(intent2);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ends the pull-down animation and shows the current time as the last update.
	 */
	private void dataLoaded() {
		mPullScrollView.onPullDownRefreshComplete();
		mPullScrollView.setLastUpdatedLabel(DateUtil
				.getNowDateString("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Shows only the first tip. Splitting "• A\n• B\n" on "• " gives ["", "A\n", "B\n"], so the
	 * text becomes "• A\n". The device rows are hidden when their value is 0, and a value of 1
	 * selects the first of the two images and labels.
	 */
	private void showSuggest(Suggest suggest) {
		View helpView = getActivity().getLayoutInflater().inflate(R.layout.suggest,
				null);
		helpView.setOnClickListener(this);
		helpView.getBackground().setAlpha(220);
		TextView suggestTv = (TextView) helpView.findViewById(R.id.tv_weather);
		String tip = suggest.tip;
		if(!TextUtils.isEmpty(tip) && tip.contains("• ")){
			tip = "• "+tip.split("• ")[1];
		}
		suggestTv.setText(tip);
		TextView wenduTv = (TextView) helpView.findViewById(R.id.tv_wendu);
		TextView fengTv = (TextView) helpView.findViewById(R.id.tv_feng);
		TextView aqiTv = (TextView) helpView.findViewById(R.id.tv_aqi);
		TextView tv_Humidifier = (TextView) helpView
				.findViewById(R.id.tv_Humidifier);
		TextView tv_Conditioning = (TextView) helpView
				.findViewById(R.id.tv_Conditioning);
		wenduTv.setText(suggest.wendu);
		fengTv.setText(suggest.feng);
		aqiTv.setText(suggest.aqi);

		if (suggest.jiashi == 0 && suggest.kongtiao == 0
				&& suggest.jinghua == 0) {
			helpView.findViewById(R.id.isWindowing_false).setVisibility(
					View.GONE);
		}

		View jiashi = helpView.findViewById(R.id.rl_two2);
		if (suggest.jiashi != 0) {
			ImageView iv_Humidifier = (ImageView) helpView
					.findViewById(R.id.iv_Humidifier);
			iv_Humidifier
					.setImageResource(suggest.jiashi == 1 ? R.drawable.humidifier
							: R.drawable.iv_chushi);
			tv_Humidifier.setText(suggest.jiashi == 1 ? "加湿器" : "除湿器");
		} else {
			jiashi.setVisibility(View.GONE);
		}

		View rl_three2 = helpView.findViewById(R.id.rl_three2);
		if (suggest.kongtiao != 0) {
			ImageView iv_Conditioning = (ImageView) helpView
					.findViewById(R.id.iv_Conditioning);
			iv_Conditioning
					.setImageResource(suggest.kongtiao == 1 ? R.drawable.conditioning_cold_wind
							: R.drawable.conditioning_hot_air);
			tv_Conditioning.setText(suggest.kongtiao == 1 ? "空调冷风" : "空调热风");
		} else {
			rl_three2.setVisibility(View.GONE);
		}

		ImageView ivWindow = (ImageView) helpView.findViewById(R.id.iv_window);
		ivWindow.setImageResource(suggest.window ? R.drawable.openwindow
				: R.drawable.closewindow);

		View jinghuaView = helpView.findViewById(R.id.rl_one2);
		jinghuaView.setVisibility(suggest.jinghua == 1 ? View.VISIBLE
				: View.GONE);

		mSuggestPopup = new PopupWindow(helpView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mSuggestPopup.setFocusable(true);
		mSuggestPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		mSuggestPopup.setBackgroundDrawable(new BitmapDrawable());
		mSuggestPopup.update();
		mSuggestPopup.showAtLocation((View) mHomeView.findViewById(R.id.bottom_view),
				Gravity.CENTER_HORIZONTAL, 0, 100);
	}

	/**
	 * Snaps the scroll view on release. From the top, a release more than 40 px down scrolls to
	 * the bottom, and from the bottom, a release more than 40 px above maxY scrolls to the top.
	 * Returning false lets the ScrollView handle the event too, and posting runs the snap after
	 * that.
	 */
	private OnTouchListener parentScrollViewonTouchListener = new OnTouchListener() {
		private boolean isScrollToTop = true;
		private int min_scroll_distance = 40;// 判断是否下滑动的min距离

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ScrollView sv = (ScrollView) v;
			View childView = sv.getChildAt(0);
			int maxY = childView.getHeight() - sv.getHeight();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:// 手指触摸动作结束
				if (isScrollToTop && v.getScrollY() > min_scroll_distance) {
					isScrollToTop = false;
					sv.post(new Runnable() {
						@Override
						public void run() {
							sv.fullScroll(ScrollView.FOCUS_DOWN);// 滑动到底端
						}
					});
				} else if (!isScrollToTop
						&& v.getScrollY() < (maxY - min_scroll_distance)) {
					isScrollToTop = true;
					sv.post(new Runnable() {

						@Override
						public void run() {
							sv.fullScroll(ScrollView.FOCUS_UP);// 滑到顶部
						}

					});
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Stops the timer that onResume started, so no refresh messages are posted while the fragment
	 * is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("首页展示");
		stopRefresh();
	}
}
