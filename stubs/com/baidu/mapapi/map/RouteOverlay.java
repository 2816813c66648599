/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;

import com.baidu.mapapi.search.MKRoute;

import java.util.ArrayList;

/** Draws one route as a line through its points. */
public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
    public ArrayList<MKRoute> mRoute = new ArrayList<MKRoute>();

    public RouteOverlay(Activity activity, MapView mapView) {
        super(null, mapView);
    }

    public void setData(MKRoute route) {
        mRoute.clear();
        mRoute.add(route);
    }

    public int getLatSpanE6() {
        return RouteShapes.latSpan(mRoute);
    }

    public int getLonSpanE6() {
        return RouteShapes.lonSpan(mRoute);
    }

    @Override
    void draw(Canvas canvas, MapView mv) {
        RouteShapes.draw(canvas, mv, mRoute, Color.BLUE);
    }
}
