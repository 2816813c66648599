/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

/** Markers for POI search results. */
public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
    private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

    public PoiOverlay(Activity activity, MapView mapView) {
        super(null, mapView);
    }

    public void setData(ArrayList<MKPoiInfo> data) {
        getAllItem().clear();
        pois.clear();
        if (data != null) {
            for (MKPoiInfo info : data) {
                pois.add(info);
                addItem(new OverlayItem(info.pt, info.name, info.address));
            }
        }
    }

    public MKPoiInfo getPoi(int index) {
        return pois.get(index);
    }

    @Override
    protected boolean onTap(int index) {
        return true;
    }
}
