/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * A device fix in degrees. The address parts come from the platform Location's extras ("addr",
 * "city", "cityCode", "district", "street"), else from LocationClient's geocoder lookup.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final float direction;
    private final float radius;
    String addrStr;
    String city;
    String cityCode;
    String district;
    String street;

    BDLocation(Location loc) {
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        locType = LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        direction = loc.getBearing();
        radius = loc.getAccuracy();
        Bundle extras = loc.getExtras();
        if (extras != null) {
            addrStr = extras.getString("addr");
            city = extras.getString("city");
            cityCode = extras.getString("cityCode");
            district = extras.getString("district");
            street = extras.getString("street");
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public float getDerect() {
        return direction;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
