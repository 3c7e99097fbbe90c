/*
 * Stand-in for the AMap location SDK's manager. Location is a device service and is not rebuilt: this hands on the
 * platform LocationManager's fixes ("lbs" is the network provider, plus GPS unless turned off) as AMapLocations,
 * on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final Context context;
    private final LocationManager platform;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
    private boolean gpsEnabled = true;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location, context));
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusChanged(name, status, extras);
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onProviderEnabled(name);
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onProviderDisabled(name);
            }
        };
        removeUpdates(listener);
        listeners.put(listener, forward);
        boolean lbs = "lbs".equals(provider);
        platform.requestLocationUpdates(lbs ? LocationManager.NETWORK_PROVIDER : provider, minTime, minDistance, forward,
                Looper.getMainLooper());
        if (lbs && gpsEnabled) {
            platform.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward, Looper.getMainLooper());
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) platform.removeUpdates(forward);
    }

    public void destory() {
        for (LocationListener forward : listeners.values()) {
            platform.removeUpdates(forward);
        }
        listeners.clear();
    }
}
