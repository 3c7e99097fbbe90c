/*
 * Fetches the firmware upgrade description of one device with an HttpTask and reports it through
 * IGetDeviceUpgradeContentCallBack. A finished load is parsed with fastjson into
 * DeviceUpgradeContent. Every other path (a parse error, a failed load, no network, no data or an
 * expired token) ends in onGetDataFailed with a localized message from the string resources.
 */
package com.dalvetia.dalvetia.bll;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.model.DeviceUpgradeContent;

/**
 * 设备固件升级的说明（新版本号与升级内容）
 */
public class DeviceUpgradeManager {
	private Context context;

	public DeviceUpgradeManager(Context context) {
		this.context = context;
	}

	public interface IGetDeviceUpgradeContentCallBack {
		void onGetDataSuccess(DeviceUpgradeContent deviceUpgradeContent);

		void onGetDataFailed(String failedTip);
	}

	/**
	 * 获取设备固件升级的内容
	 */
	public void getDeviceUpgradeContent(final IGetDeviceUpgradeContentCallBack callBack, String deviceId) {
		HttpTask httpTask = new HttpTask(context, new HttpListener() {

			@Override
			public void onLoadFinish(HttpTask task, HttpResult result) {
				// With a null callBack the answer is dropped, as failed also drops it.
				if (callBack == null) {
					return;
				}
				try {
					// An exception from parsing, or from onGetDataSuccess itself, leads to
					// onGetDataFailed, so a callback can receive both calls.
					callBack.onGetDataSuccess(JSON.parseObject(result.getData(), DeviceUpgradeContent.class));
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onGetDataFailed(context.getString(R.string.get_device_firmware_upgrade_content_failed));
				}
			}

			@Override
			public void onLoadFailed(HttpTask task, HttpResult result) {
				failed(R.string.get_device_firmware_upgrade_content_failed);
			}

			@Override
			public void noNet(HttpTask task) {
				failed(R.string.no_net);
			}

			@Override
			public void noData(HttpTask task, HttpResult result) {
				failed(R.string.no_data);
			}

			@Override
			public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
				failed(R.string.token_expire);
			}

			// Resolves the string resource id to its localized text for the callback.
			private void failed(int tip) {
				if (callBack != null) {
					callBack.onGetDataFailed(context.getString(tip));
				}
			}
		});
		// deviceId is put into the path as it is, without encoding.
		httpTask.execute(new HttpParam("http://api.airpurifier.example/v2.0/Devices/" + deviceId + "/UpgradeContent", false));
	}
}
