/*
 * Sets up process-wide services once at startup: AVOSCloud with crash reporting, the DBManager
 * singleton, location updates, the Universal Image Loader and an upgrade flag in SPData. It also
 * builds a CacheManager lazily and holds an Intent that other components can set and read.
 */
package com.dalvetia.dalvetia.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.cache.CacheManager;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.dalvetia.api.network.SimpleConfiguration;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.db.DBManager;
import com.dalvetia.dalvetia.db.SPData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DalvetiaApplication extends Application {
	private CacheManager mCacheManager;
	private Intent mDeviceChangeData;
	@Override
	public void onCreate() {
		super.onCreate();
		
		// All startup steps share one try block, so an exception in any step skips every later
		// step while the app still starts.
		try {
			AVOSCloud.initialize(this, Constant.LEANCLOUDAPPID,
					Constant.LEANCLOUDAPPKEY);
			AVAnalytics.enableCrashReport(this, true);
			
			
			AVOSCloud.initialize(this, Constant.LEANCLOUDAPPID,
					Constant.LEANCLOUDAPPKEY);
			AVAnalytics.enableCrashReport(this, true);
			
			
			DBManager.getInstance().init(this);

			DalvetiaLocationManager manager = DalvetiaLocationManager.getInstance();
			manager.initLocationManagerProxy(this);
			manager.startLocation();
			
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
			ImageLoader.getInstance().init(config);
			
			// Runs on every process start, so the stored upgrade flag is reset to "0" on each
			// launch.
			SPData.setUpgrade(getApplicationContext(), "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public CacheManager getCacheManager() {
		// Created on the first call and reused for every call after that.
		if (null == mCacheManager) {
			Context appContext = getApplicationContext();
			mCacheManager = CacheManager.getInstance(appContext,
					new SimpleConfiguration(appContext));
		}
		return mCacheManager;
	}

	public Intent getDeviceChangeData() {
		// Null until setDeviceChangeData has been called.
		return mDeviceChangeData;
	}

	public void setDeviceChangeData(Intent deviceChangeData) {
		this.mDeviceChangeData = deviceChangeData;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
