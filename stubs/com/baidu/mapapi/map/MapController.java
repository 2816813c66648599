/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Moves and zooms its MapView. */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint pt) {
        mapView.setCenterPoint(pt);
        mapView.refresh();
    }

    public void animateTo(GeoPoint pt) {
        setCenter(pt);
    }

    public float setZoom(float zoom) {
        mapView.setZoomLevel(zoom);
        mapView.refresh();
        return mapView.getZoom();
    }

    public boolean zoomIn() {
        float z = mapView.getZoom();
        return setZoom(z + 1) != z;
    }

    public boolean zoomOut() {
        float z = mapView.getZoom();
        return setZoom(z - 1) != z;
    }

    public void enableClick(boolean enable) {
        mapView.setClickable(enable);
    }

    /** Picks the largest zoom at which the span fits in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        double span = Math.max(Math.abs(latSpanE6), Math.abs(lonSpanE6)) / 1e6;
        int px = Math.min(mapView.viewWidth(), mapView.viewHeight());
        float z = 19;
        while (z > 3 && span > 360.0 / (256 * Math.pow(2, z)) * px) {
            z--;
        }
        setZoom(z);
    }
}
