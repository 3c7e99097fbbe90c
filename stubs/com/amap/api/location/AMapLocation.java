/*
 * Stand-in for the AMap location SDK's fix: the platform's Location, with the province, city, district and address
 * that the platform's Geocoder gives for it (null where it gives none).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;

public class AMapLocation extends Location {
    private String province;
    private String city;
    private String district;
    private String address;

    public AMapLocation(Location fix, Context context) {
        super(fix);
        try {
            List<Address> found = Geocoder.isPresent()
                    ? new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1) : null;
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                province = a.getAdminArea();
                city = a.getLocality();
                district = a.getSubLocality();
                address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            }
        } catch (Exception e) {
            // No reverse geocoding: the fix goes on without place names.
        }
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
