/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/** Answer of a geocode (type 0) or reverse geocode (type 1). */
public class MKAddrInfo {
    public int type;
    public GeoPoint geoPt;
    public String strAddr;
    public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
    public ArrayList<MKPoiInfo> poiList = new ArrayList<MKPoiInfo>();
}
