/*
 * Shows one device's name, address and sensor module list from a UserDeviceInfo passed in the
 * intent, and offers editing, location calibration and factory reset. Editing opens another screen
 * for a result. The returned title and room values update the device, and isDeviceDescChanged
 * makes back navigation pass them on to the caller. Calibration asks for confirmation and checks
 * that a location provider is on. It then reads the address from the shared location manager and
 * posts coordinates, and its listener updates the location text. A receiver for DEVICE_UPGRADDING
 * marks every sensor as upgrading and rebroadcasts DEVICE_FIRMWARE_UPDATED with the device id.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.model.Sensors;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.model.WrappedSensor;
import com.dalvetia.dalvetia.ui.DeviceDescActivity;
import com.dalvetia.dalvetia.ui.setting.adapter.DeviceModuleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Action this screen listens for, registered in onCreate.
	 */
	public static final String DEVICE_UPGRADDING = "action.upgradding";
	/**
	 * Sent by the upgrade receiver after the list is redrawn, carrying "device_id".
	 */
	public static final String DEVICE_FIRMWARE_UPDATED = "action.device_firmware_updated";
	private UserDeviceInfo userDeviceInfo = null;
	private TextView tv_device_name;
	private ImageView iv_back;
	private ListView device_module_listview;
	private TextView tv_hook_position_calibration;
	private TextView tv_device_location;
	private ImageView iv_edit_device_info_icon;
	private DeviceModuleListAdapter deviceModuleListAdapter;
	/**
	 * Request code for the edit screen; onActivityResult acts only on this code combined with
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE = 0xC9;
	public static final int RESULT_CODE = 0xCA;
	public static final int REQUEST_CODE2 = 0x12D;
	/**
	 * Set once an edit result arrives, and decides whether mySetResult returns data to the caller.
	 */
	private boolean isDeviceDescChanged = false;
	/**
	 * Taken from the broadcast's "isFirmwareUpgrading" extra, defaulting to false.
	 */
	private boolean isUpgrading = false;

	/**
	 * Address read when calibration starts, kept so the success handler can display the same
	 * value.
	 */
	private String address;

	private String url = "http://api.airdevice.example/v2.1/Devices/";
	/**
	 * 正在加载数据对话框
	 */
	private CustomProgressDialog loadDataProgDialog = null;
	private TextView tv_recover;



	/**
	 * For each upgrade broadcast, sets the device's upgrade flags to "0" and "1" and rebuilds the
	 * list. Because each wrapper holds the device's own Sensors object, setVersion also changes
	 * the sensors stored in userDeviceInfo.
	 */
	private BroadcastReceiver back_into_the_front_deskBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				isUpgrading = intent.getBooleanExtra("isFirmwareUpgrading", false);
				List<WrappedSensor> updateDataList = new ArrayList<WrappedSensor>();
				userDeviceInfo.setUpgrade("0");
				userDeviceInfo.setUpgrading("1");
				for (Sensors sensor : userDeviceInfo.getSensors()) {
					WrappedSensor wrappedSensor = new WrappedSensor();
					wrappedSensor.sensor = sensor;
					wrappedSensor.sensor.setVersion("正在升级中...");
					wrappedSensor.isSelected = false;
					updateDataList.add(wrappedSensor);
				}
				deviceModuleListAdapter.setData(updateDataList, userDeviceInfo);
				// This is a static field, so the change applies to every DeviceModuleListAdapter,
				// not just this screen's.
				DeviceModuleListAdapter.isVersionContainerClickable = false;
				// 界面重绘之后发送广播，通知该设备的固件状态已变化
				Intent intent2 = new Intent(DEVICE_FIRMWARE_UPDATED);
				intent2.putExtra("device_id", userDeviceInfo.getDevice_id());
				sendBroadcast(intent2);
			}
		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		// The caller must supply a serializable UserDeviceInfo under this key.
		userDeviceInfo = (UserDeviceInfo) getIntent().getExtras().getSerializable("userDeviceInfo");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_device_location = (TextView) findViewById(R.id.tv_device_location);
		tv_hook_position_calibration = (TextView) findViewById(R.id.tv_hook_position_calibration);
		tv_hook_position_calibration.setOnClickListener(this);
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		iv_edit_device_info_icon = (ImageView) findViewById(R.id.iv_edit_device_info_icon);
		iv_edit_device_info_icon.setOnClickListener(this);
		device_module_listview = (ListView) findViewById(R.id.device_module_listview);
		// 恢复出厂设置
		tv_recover = (TextView) findViewById(R.id.tv_recover);
		tv_recover.setOnClickListener(this);


		IntentFilter intentFilter = new IntentFilter(DEVICE_UPGRADDING);
		// Paired with the unregister call in onDestroy.
		registerReceiver(back_into_the_front_deskBroadcastReceiver, intentFilter);
		
		// The address is set only when non-empty; otherwise the layout's own text stays.
		if (!TextUtils.isEmpty(userDeviceInfo.getAddress())) {
			tv_device_location.setText(userDeviceInfo.getAddress());
		}
		if (userDeviceInfo != null) {
			tv_device_name.setText(userDeviceInfo.getTitle());
			// 改变字体大小
			if (tv_device_name.getText().toString().length() > 10) {
				tv_device_name.setTextSize(20);
			}
			deviceModuleListAdapter = new DeviceModuleListAdapter(this);
			List<WrappedSensor> dataList = new ArrayList<WrappedSensor>();
			// Wraps each sensor unselected, keeping the order of getSensors().
			for (Sensors sensor : userDeviceInfo.getSensors()) {
				WrappedSensor wrappedSensor = new WrappedSensor();
				wrappedSensor.sensor = sensor;
				wrappedSensor.isSelected = false;
				dataList.add(wrappedSensor);
			}
			deviceModuleListAdapter.setData(dataList, userDeviceInfo);
			device_module_listview.setAdapter(deviceModuleListAdapter);
		}
		// Used only in the no-address branch of calibration, to show a two-second wait before the
		// failure text.
		loadDataProgDialog = new CustomProgressDialog(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(back_into_the_front_deskBroadcastReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The result is set before finish so the caller receives the edited fields.
			mySetResult();
			finish();
			break;
		case R.id.iv_edit_device_info_icon:
			Intent intent = new Intent(DeviceDetailActivity.this,
					DeviceDescActivity.class);
			// Sends the current fields; the edit screen's result is read back in onActivityResult.
			intent.putExtra("device_id", userDeviceInfo.getDevice_id());
			intent.putExtra("device_desc", userDeviceInfo.getTitle());
			intent.putExtra("dtype", userDeviceInfo.getDtype());
			intent.putExtra("roomid", userDeviceInfo.getRoomid());
			intent.putExtra("tmpRoomId", userDeviceInfo.getTmpRoomId());
			intent.putExtra("roomdesc", userDeviceInfo.getRoomdesc());
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.tv_hook_position_calibration:
			AlertDialog.Builder builderToCheckPosition = new AlertDialog.Builder(
					this);
			builderToCheckPosition.setTitle(R.string.location_devices_check);
			builderToCheckPosition.setMessage(R.string.device_location_desc);
			builderToCheckPosition.setPositiveButton(
					R.string.btn_sure_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A location provider must be enabled; otherwise a dialog offers to
							// open the system settings.
							if (isOPen()) {
								DalvetiaLocationManager locationManager = DalvetiaLocationManager
								.getInstance();
								locationManager
								.initLocationManagerProxy(DeviceDetailActivity.this);
								locationManager.startLocation();
								// Read right after startLocation, so this is whatever address the
								// singleton holds at that moment.
								address = DalvetiaLocationManager.getInstance()
										.getAddress();
								// Null, empty and "00" are all treated as having no address.
								if (address != null && !address.equals("")
										&& !address.equals("00")) {
									HttpTask hook_position_calibrationTask = new HttpTask(
											DeviceDetailActivity.this,
											hook_position_calibrationTaskLisener);
									String url = "https://api.airdevice.example/v2.2/Devices/LocationCorrect";
									HttpParam httpParam = new HttpParam(url,true );
									JSONObject jsonObject = new JSONObject();

									// Latitude, longitude and address are all read from the
									// singleton at send time.
									jsonObject.put("latitude", DalvetiaLocationManager.getInstance()
											.getLatitude());
									jsonObject.put("longitude", DalvetiaLocationManager.getInstance()
											.getLongitude());
									jsonObject.put("address", DalvetiaLocationManager.getInstance()
											.getAddress());
									jsonObject.put("device_id", userDeviceInfo.getDevice_id());
									jsonObject.put("dtype", userDeviceInfo.getDtype());
									httpParam.setJsonParams(jsonObject.toJSONString());
									hook_position_calibrationTask.setShowProgressDialog(true);
									hook_position_calibrationTask.execute(httpParam);

								} else {
									// With no usable address, the progress dialog is shown for
									// 2000 ms and then the failure text is displayed.
									loadDataProgDialog
									.show();
									new Handler().postDelayed(new Runnable() {
										public void run() {
											loadDataProgDialog
													.dismiss();
											tv_device_location
													.setText("校准失败，请再次尝试");

										}
									}, 2000);
								}
							} else {

								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
										DeviceDetailActivity.this);
								dialogBuilder.setTitle(R.string.default_dialog_title);
								dialogBuilder.setMessage("您的定位服务未开启，请进入手机设置，来允许AirSense获取您的位置");
								dialogBuilder.setPositiveButton("设置",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Above API level 10 the general settings screen opens;
										// otherwise the wireless settings screen opens.
										if (Build.VERSION.SDK_INT > 10) {
											startActivity(new Intent(
													Settings.ACTION_SETTINGS));
										} else {
											startActivity(new Intent(
													Settings.ACTION_WIRELESS_SETTINGS));
										}
									}
								});
								dialogBuilder.setNegativeButton("确定", null);
								AlertDialog create = dialogBuilder.create();
								create.setCancelable(false);
								create.show();
							}
						}
					});
			builderToCheckPosition.setNegativeButton(R.string.btn_cancel_text,
					null);
			AlertDialog create1 = builderToCheckPosition.create();
			create1.setCancelable(false);
			create1.show();
			break;
			
			// 恢复出厂设置 
		case R.id.tv_recover:
			// Sets a static flag on the other class before the reset flow is launched.
			SoundConfigNetActivity2.willState = false;
			Intent in = new Intent(DeviceDetailActivity.this, SoundConfigNetActivity1.class);
			startActivity(in);
			break;
			default:
				break;

		}
	}

	/**
	 * 判断定位服务是否开启
	 * 
	 * @return true 表示开启
	 */
	public boolean isOPen() {
		// Returns true when either the GPS provider or the network provider is enabled.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS定位是否开启
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 网络定位是否开启
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}
		return false;
	}

	/**
	 * 点击手机返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back icon. Every key returns false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySetResult();
			finish();
		}
		return false;
	}

	private void mySetResult() {
		
			// Without an edit, no result is set, so the caller gets the default RESULT_CANCELED.
			if (isDeviceDescChanged) {
				Intent intent = new Intent();
				intent.putExtra("deviceId", userDeviceInfo.getDevice_id());
				intent.putExtra("title", userDeviceInfo.getTitle());
				intent.putExtra("roomId", userDeviceInfo.getRoomid());
				setResult(RESULT_OK, intent);
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The displayed title joins title and desc with a hyphen: "Bedroom" and "Air" become
		// "Bedroom-Air".
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			String title = data.getStringExtra("title");
			String desc = data.getStringExtra("desc");
			String roomId = data.getStringExtra("roomid");
			String tmpRoomId = data.getStringExtra("tmpRoomId");
			userDeviceInfo.setRoomid(roomId);
			userDeviceInfo.setTmpRoomId(tmpRoomId);
			userDeviceInfo.setTitle(title + "-" + desc);
			tv_device_name.setText(title + "-" + desc);
			// Marks the change so that leaving the screen reports it to the caller.
			isDeviceDescChanged = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the response's Msg field as a toast; failure, no network and no data each show a
	 * string resource.
	 */
	private HttpListener recoverListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {

			// Parses only when the response body is non-empty.
			if (result != null && !StringUtil.isEmpty(result.getData())) {

				JSONObject json = (JSONObject) JSON.parse(result.getData());

				String msg =  json.getString("Msg");
				ToastUtil.toast(DeviceDetailActivity.this, msg);
				
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			ToastUtil.toast(DeviceDetailActivity.this, R.string.nettime_error);
		}

		@Override
		public void noNet(HttpTask task) {
			ToastUtil.toast(DeviceDetailActivity.this, R.string.no_net);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			ToastUtil.toast(DeviceDetailActivity.this, R.string.no_data);
		}

	};

	private HttpListener hook_position_calibrationTaskLisener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {

		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result != null && !StringUtil.isEmpty(result.getData())) {
				JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
				if (jsonObj != null) {
					// A Result of "1" shows a success toast and the address saved when the request
					// was sent. Any other value shows the failure text and the server's Msg.
					if (jsonObj.getString("Result").equals("1")) {
						ToastUtil.toast(DeviceDetailActivity.this, "校准成功");
						tv_device_location.setText(address);
					} else {
						tv_device_location.setText("校准失败，请再次尝试");
						ToastUtil.toast(DeviceDetailActivity.this,
								jsonObj.getString("Msg"));
					}
				}
			}
		}

		@Override
		public void noNet(HttpTask task) {

		}

		@Override
		public void noData(HttpTask task, HttpResult result) {

		}

	};
}
