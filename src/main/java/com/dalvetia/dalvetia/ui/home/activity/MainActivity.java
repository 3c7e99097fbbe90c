/*
 * Runs the app's main sliding-menu screen. onCreate reads the launching intent's "goal" extra to
 * choose the first content fragment and menu tab. It then starts a shared-device confirmation
 * request, an upgrade check and an optional sensor-list refresh, and installs the content and
 * left-menu fragments. switchContent swaps fragments by hiding and showing them, tracking in
 * mContent the fragment on screen and in mContent2 the home fragment. The ifHomeActivity flag it
 * sets decides whether Back shows an exit tip or returns to the home tab. Every resume re-requests
 * user info and saves it locally.
 */
package com.dalvetia.dalvetia.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.network.Netpath;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.api.RootData;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.Upgrade;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.IBtnCallListener;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.model.IdentifiedShareDeviceListModel;
import com.dalvetia.dalvetia.model.UserInfoModel;
import com.dalvetia.dalvetia.ui.ActivityUtils;
import com.dalvetia.dalvetia.ui.DalvetiaSlidingActivity;
import com.dalvetia.dalvetia.ui.fragment.HomeFragment;
import com.dalvetia.dalvetia.ui.home.fragment.MainMenuFragment;
import com.dalvetia.dalvetia.ui.message.activity.RemindActivity;
import com.dalvetia.dalvetia.ui.setting.activity.CustomToIdentifiedShareDeviceActivity;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceListActivity;
import com.dalvetia.dalvetia.ui.setting.activity.UserInfoFullEnter;
import com.dalvetia.dalvetia.utility.SensorUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tencent.android.tpush.XGPushManager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class MainActivity extends DalvetiaSlidingActivity implements View.OnClickListener {

	/**
	 * Static, and set only on the home path through initView, so on other paths it keeps whatever
	 * an earlier instance stored.
	 */
	public static String intentId;
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	protected SlidingMenu leftRightSlidingMenu;
	private MainMenuFragment mMenuFragment;
	/**
	 * Time of the last Back press that showed the exit tip. Starting at 0 makes the first press
	 * always show the tip.
	 */
	private long exitTime = 0;
	/** 布尔型，判断是否在HomeActivity中 */
	private boolean ifHomeActivity = false;
	/** 判断如果是第一次的话进入的话 */
	private boolean ifHomeActivityFirst = false;
	/**
	 * Fragment now shown in content_frame; switchContent hides it before showing the next one.
	 */
	private Fragment mContent;
	/**
	 * The home fragment; switchContent compares against this reference to decide whether the user
	 * is on home.
	 */
	private Fragment mContent2;
	private IBtnCallListener mBtnCallListener;
	private CacheManager mCacheManager;
	private String mVersionId;
	private List<IdentifiedShareDeviceListModel> iListModels;
	private HttpListener toIdentifiedShareDeviceListListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// The response data is parsed as a JSON array of devices waiting for share
			// confirmation.
			iListModels = JSON.parseArray(result.getData(),
					IdentifiedShareDeviceListModel.class);

			// Only a non-empty list opens the confirmation screen, passing the whole list plus
			// start index 0; request code 101 routes the result back through onActivityResult.
			if (iListModels.size() > 0) {
				Bundle b = new Bundle();
				b.putSerializable("toIdentifiedShareDeviceModer",
						(Serializable) iListModels);
				b.putInt("i", 0);
				Intent intent = new Intent(MainActivity.this,
						CustomToIdentifiedShareDeviceActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 101);
				overridePendingTransition(R.drawable.activity_in_right_to_left,
						R.drawable.activity_out_right_to_left);
			}

		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {

		}

		@Override
		public void noNet(HttpTask task) {

		}

		@Override
		public void noData(HttpTask task, HttpResult result) {

		}
	};
	
	private HttpListener userInfoListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// The whole response object is also parsed raw so that the "sex" field can be read
			// alongside the model mapping.
			if (null != result && !StringUtil.isEmpty(result.getData())) {
				try {
					JSONObject object = new JSONObject(result.getData());
					// 本地保存用户资料，个人中心、意见反馈、排行榜页面打开时读取
					UserInfoModel userInfo = JSON.parseObject(result.getData(), UserInfoModel.class);
					// The stored token is copied onto the model before the local table is updated.
					userInfo.setToken(SPData.getToken(MainActivity.this));
					new UserInfoManager(MainActivity.this).UpdateLocalUserInfoTable(userInfo);
					// A value of "2" opens the profile-completion screen. The local save above has
					// already happened by then, and a missing "sex" key ends in the JSONException
					// catch.
					if ("2".equals(object.getString("sex"))) {
						Intent intent = new Intent(MainActivity.this, UserInfoFullEnter.class);
						startActivity(intent);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}
	}; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String goal = intent.getStringExtra("goal");
		mVersionId = intent.getStringExtra("versionId");
		MainMenuFragment.MenuType menuType = MainMenuFragment.MenuType.home;
		// A null goal, or any goal other than the two screen names and the push flag, falls back
		// to HomeFragment. Only that path marks home as active and reads intentId.
		if (goal != null) {
			if (goal.equals("DeviceListActivity")) {
				mContent = new DeviceListActivity();
				menuType = MainMenuFragment.MenuType.devices;
			} else if (goal.equals("RemindActivity")) {
				mContent = new RemindActivity();
				menuType = MainMenuFragment.MenuType.message;
			} else if (getIntent().getBooleanExtra("isFromXGPushTextMessage",
					false)) {
				mContent = new RemindActivity();
				menuType = MainMenuFragment.MenuType.message;
			} else {
				// 默认进入HomeFragment
				mContent = new HomeFragment();
				mContent2 = mContent;
				ifHomeActivityFirst = true;
				ifHomeActivity = true;
				initView();
			}
		} else {
			mContent = new HomeFragment();
			mContent2 = mContent;
			ifHomeActivityFirst = true;
			ifHomeActivity = true;
			initView();
		}
		
		toIdentifiedShareDeviceList();
		
		// 检测是否升级
		Upgrade upgrade = new Upgrade(this);
		upgrade.isMustUpGrade();
		
		checkSensorsVersion(mVersionId);

		// Must run before switchFragment below, because it creates mMenuFragment; it also commits
		// mContent into the content frame.
		initLeftRightSlidingMenu();

		setContentView(R.layout.activity_main);

		mMenuFragment.switchFragment(menuType);

		XGPushManager.registerPush(getApplicationContext(),
				SPData.getUserName(this));
	}

	private void toIdentifiedShareDeviceList() {

		HttpTask httpTask = new HttpTask(this,
				toIdentifiedShareDeviceListListener);
		httpTask.execute(new HttpParam("http://api.airpurifier.example/v2.1/Devices/SharedConfirmList",
				false));

	}

	/**
	 * Skips everything when no version id came in. The list is fetched only when SensorUtils
	 * reports that this version is new, and mCallback stores the result under mVersionId.
	 */
	private void checkSensorsVersion(String versionId) {
		if (TextUtils.isEmpty(versionId)) {
			return;
		}
		mVersionId = versionId;
		boolean hasNew = SensorUtils.hasNew(this, versionId);
		if (hasNew) {
			mCacheManager = getCacheManager();
			NetworkPath path = new Netpath("http://api.airpurifier.example/v2.1/Sensors/list",
					12);
			CacheParams params = new CacheParams(path);
			// The manager is kept in a field so that finish can cancel mCallback if the load is
			// still pending.
			mCacheManager.load(1, params, mCallback);
		}
	}

	private void initView() {

		Intent intent = getIntent();
		intentId = intent.getStringExtra("intentId");

	}

	@Override
	public void finish() {
		super.finish();
		if (mCacheManager != null) {
			mCacheManager.cancel(mCallback);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the user-info request and any redirect to profile completion
		// repeat each time the screen returns.
		chekUserInfo();

		AVAnalytics.onResume(this);
	}

	public void initLeftRightSlidingMenu() {

		// On the device or message paths mContent2 is still null here, so a separate HomeFragment
		// is created for home. On the home path it is the same object as mContent.
		if (mContent2 == null) {
			mContent2 = new HomeFragment();
		}

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.main_left_layout);

		// set the Behind View fragment
		FragmentTransaction leftFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mMenuFragment = new MainMenuFragment();
		// Both branches hand the home fragment to the menu: on the home path mContent and
		// mContent2 are the same object.
		if (ifHomeActivityFirst) {
			mMenuFragment.setNewContent3(mContent);
		} else {
			mMenuFragment.setNewContent3(mContent2);
		}
		leftFragementTransaction.replace(R.id.main_left_fragment,
				mMenuFragment);
		leftFragementTransaction.commit();

		// customize the SlidingMenu
		leftRightSlidingMenu = getSlidingMenu();
		leftRightSlidingMenu.setMode(SlidingMenu.LEFT);
		leftRightSlidingMenu
				.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftRightSlidingMenu.setFadeDegree(0.35f);
		leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		leftRightSlidingMenu.setShadowDrawable(R.drawable.shadow);
		leftRightSlidingMenu.setFadeEnabled(true);
		leftRightSlidingMenu.setBehindScrollScale(0.333f);

		// Returning false leaves every touch unconsumed, so the menu's own handling proceeds.
		leftRightSlidingMenu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		leftRightSlidingMenu
				.setOnOpenListener(new SlidingMenu.OnOpenListener() {

					@Override
					public void onOpen() {
						// 动态关闭键盘
						View view = getWindow().peekDecorView();
						// peekDecorView returns null before the window's decor exists; in that
						// case there is no keyboard to hide.
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
						}

					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (ifHomeActivity) {
				// Double-press exit, for example: a first press at t=10000 ms with exitTime 0
				// gives a gap of 10000 > 2000, so the tip shows and exitTime becomes 10000. A
				// press at 11500 gives 1500 ≤ 2000, which clears the activity stack and exits the
				// process.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(this, R.string.quit_tip, Toast.LENGTH_SHORT)
							.show();
					exitTime = System.currentTimeMillis();
				} else {
					ExitApplication.getInstance().clear();
					finish();
					System.exit(0);
				}
			} else {
				// Away from home, Back switches the menu to the home tab instead of leaving.
				// Returning true consumes the key.
				mMenuFragment.setTab(MainMenuFragment.MenuType.home);
				ifHomeActivity = true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the shared-device confirmation screen is forwarded, and
		// only if the menu currently holds a device list fragment.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			if (mMenuFragment.deviceListActivity != null) {
				mMenuFragment.deviceListActivity.onActivityResult(requestCode,
						resultCode, data);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			leftRightSlidingMenu.showMenu();
			break;
		case R.id.ivTitleBtnRight:
			leftRightSlidingMenu.showSecondaryMenu(true);
			break;
		}
	}

	public void showLeftRightSlidingMenu() {
		leftRightSlidingMenu.showMenu();
	}

	public void closeSlidingMenu() {
		leftRightSlidingMenu.toggle();
	}

	public void switchContent(Fragment fragment) {
		// ifHomeActivity ends up true only when the target is the home fragment held in mContent2.
		if (ifHomeActivityFirst) {
			if (mContent2 != fragment) {
				ifHomeActivity = false;
			} else {
				ifHomeActivity = true;
			}
		} else {
			if (mContent2 != fragment) {
				ifHomeActivity = false;
			} else {
				ifHomeActivity = true;
			}
		}

		// Selecting the fragment already shown skips the transaction but still closes the menu
		// below.
		if (mContent != fragment) {

			// 使用FragmentTransaction切换Fragment
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// Hiding instead of replacing keeps earlier fragments and their state in the manager,
			// so switching back only has to show them again.
			if (!fragment.isAdded()) // 先判断是否被add过
				transaction.hide(mContent).add(R.id.content_frame, fragment)
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			else
				transaction.hide(mContent).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
			mContent = fragment;
		}
		leftRightSlidingMenu.showContent();
	}

	private void chekUserInfo() {
		HttpTask httpTask = new HttpTask(this, userInfoListener);
		httpTask.execute(new HttpParam(
				"https://api.airpurifier.example/v2.1/user/info", false));
	}
	
	
	private CacheManager.Callback mCallback = new CacheManager.Callback() {

		@Override
		public void dataLoaded(int id, CacheParams params,
				ICacheInfo result) {

			// If the pre-check fails, an error tip is shown and nothing is saved.
			boolean safe = ActivityUtils.prehandleNetworkData(
					MainActivity.this, this, id, params, result, false);

			if (!safe) {
				ActivityUtils
						.showErrorTip(getApplicationContext());

				return;
			}
			RootData rootData = (RootData) result.getData();

			JSONArray jsonArray = rootData.jsonArray;
			// The sensor JSON array is stored as a string keyed by the version id that triggered
			// the load.
			SensorUtils.saveSensorsList(getApplicationContext(),
					mVersionId, jsonArray.toString());

		}
		
	};

}
