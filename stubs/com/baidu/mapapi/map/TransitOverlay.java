/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;

import java.util.ArrayList;

/** Draws the routes of a transit plan. */
public class TransitOverlay extends ItemizedOverlay<OverlayItem> {
    private final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();

    public TransitOverlay(Activity activity, MapView mapView) {
        super(null, mapView);
    }

    public void setData(MKTransitRoutePlan plan) {
        routes.clear();
        for (int i = 0; i < plan.getNumRoute(); i++) {
            routes.add(plan.getRoute(i));
        }
    }

    public int getLatSpanE6() {
        return RouteShapes.latSpan(routes);
    }

    public int getLonSpanE6() {
        return RouteShapes.lonSpan(routes);
    }

    @Override
    void draw(Canvas canvas, MapView mv) {
        RouteShapes.draw(canvas, mv, routes, Color.rgb(0, 0x99, 0));
    }
}
