/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Base type of what a MapView holds in getOverlays(). */
public class Overlay {
    /** Draws this overlay; the base draws nothing. */
    void draw(Canvas canvas, MapView mapView) {
    }

    /** Gets a tap on the map; true when handled. */
    boolean tap(GeoPoint pt, int x, int y, MapView mapView) {
        return false;
    }
}
