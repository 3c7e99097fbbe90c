/*
 * Singleton around the AMap location proxy that takes one network-based fix and caches its
 * province, city, coordinates and address as strings. Callers run initLocationManagerProxy and
 * then startLocation. The first onLocationChanged callback stores the fields and then calls
 * stopLocation in its finally block, which removes updates, destroys the proxy and sets it to
 * null. Because of that, init must run again before each new startLocation. The getters return the
 * cached values, or the defaults until a callback arrives.
 */
package com.dalvetia.dalvetia.common.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dalvetia.dalvetia.common.util.ToastUtil;

public class DalvetiaLocationManager implements AMapLocationListener {

	/** TAG */
	private static final String TAG = DalvetiaLocationManager.class.getSimpleName();

	/** global instance*/
	private static DalvetiaLocationManager dalvetiaLocationManager = new DalvetiaLocationManager();
	
	private String mProvinceName = "";

	/**
	 * Preset city, returned until the first non-null fix overwrites it.
	 */
	private String mCityName = "北京市";

	private String latitude = "";

	private String longitude = "";

	private String address = "";

	private boolean iflocationSu = false;

	private LocationManagerProxy mLocationManagerProxy = null;

	private Context context = null;
	
	private DalvetiaLocationManager() {
	}

	public static DalvetiaLocationManager getInstance() {
		return dalvetiaLocationManager;
	}

	public void initLocationManagerProxy(Context context) {
		try {
			// Kept for the error toasts that startLocation and the callback show later.
			this.context = context;
			if (mLocationManagerProxy == null) {
				mLocationManagerProxy = LocationManagerProxy.getInstance(context);
				// Only runs when the proxy is first created; a later init with the proxy still set
				// just replaces the stored context.
				mLocationManagerProxy.setGpsEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toast(context, "1003");
			return;
		}
	}

	public void startLocation() {
		try {
			// A null proxy throws into the catch below, which happens if start runs before init or
			// after a fix has already torn the proxy down.
			mLocationManagerProxy.requestLocationData("lbs", 5000, 10, this);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toast(context, "1004");
			return;
		}
	}

	public void stopLocation() {
		if (mLocationManagerProxy != null) {
			//此方法为每个location按时间和距离缓存策略的单位的必要方法
			mLocationManagerProxy.removeUpdates(this);
			
			//回收
			mLocationManagerProxy.destory();
			mLocationManagerProxy = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Set before the null check, so it records that a callback arrived, even one with a null
		// location.
		iflocationSu = true;
		try {
			if (location != null) {
				mProvinceName = location.getProvince();
				mCityName = location.getCity();
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
				address = location.getAddress();

				String locationInfo = "定位成功:(" + longitude + "," + latitude + ")" + "\n精    度    :"
						+ location.getAccuracy() + "米" + "\n定位方式:" + location.getProvider() + "\n省:"
						+ location.getProvince() + "\n市:" + location.getCity() + "\n区(县):"
						+ location.getDistrict();
				Log.i(TAG, locationInfo);
			} else {
				Log.e(TAG, "getLocation failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toast(context, "1007");
		} finally {
			// Runs on success, on a null location and on an exception, so every callback ends the
			// updates and each start yields at most one fix.
			stopLocation();
			Log.i(TAG, "stopLocation() is called.");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public String getCityName() {
		return mCityName;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public boolean getIflocationSu() {
		return iflocationSu;
	}

	public String getAddress() {
		return address;
	}
}
